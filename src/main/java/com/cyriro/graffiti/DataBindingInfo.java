/*
 * Declares an empty public class with no fields or methods.
 */
package com.cyriro.graffiti;

public class DataBindingInfo {
}
