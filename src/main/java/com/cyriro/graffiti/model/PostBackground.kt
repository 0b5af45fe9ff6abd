/*
 * Pairs an integer angle with an array of color ints, both set by the constructor.
 */
package com.cyriro.graffiti.model

class PostBackground{
    var angle: Int = 0
    var colors: IntArray

    constructor(angle: Int, colors: IntArray){
        this.angle = angle
        this.colors = colors
    }

}
