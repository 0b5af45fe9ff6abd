package com.cyriro.graffiti.view.widget

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

/**
 * RecyclerView.ViewHolder for [kotlinx.android.extensions]
 */
abstract class AndroidExtensionsViewHolder(
    override val containerView: View
) :
    RecyclerView.ViewHolder(containerView),
    LayoutContainer
