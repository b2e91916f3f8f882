/*
 * Holds the title, icon number and identifier of one entry on the "mine" page.
 */
package com.belrotix.inenglish.model

/**
 *  description : 我的页面功能项
 */
class MineFunctionItem() {

    var title = ""
    var icon = 0
    var identify = ""

}
