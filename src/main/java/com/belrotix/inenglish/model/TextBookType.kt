/*
 * Pairs a numeric textbook type with its display label, both set at construction.
 */
package com.belrotix.inenglish.model

class TextBookType {

    var type = 1
    var typeLabel = ""

    constructor(type: Int, label: String) {
        this.type = type
        this.typeLabel = label
    }

}
