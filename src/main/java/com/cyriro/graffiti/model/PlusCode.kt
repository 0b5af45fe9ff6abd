/*
 * Holds a compound and a global plus code; both must be set before either is read.
 */
package com.cyriro.graffiti.model

class PlusCode {
    lateinit var compound_code: String
    lateinit var global_code: String
}
