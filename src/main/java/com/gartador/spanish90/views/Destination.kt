/*
 * Names four directions as enum constants: start, end, top and bottom.
 */
package com.gartador.spanish90.views

enum class Destination {
    START, END, TOP, BOTTOM
}
