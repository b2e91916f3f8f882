/*
 * Reads fixed device and build values from android.os.Build and exposes them through one shared
 * instance. Each value is captured once, when that instance is built. deviceInfo joins brand,
 * release version, product and manufacturer, separated by single spaces.
 */
package com.belrotix.inenglish.common

import android.content.Context
import android.os.Build

class DeviceInfoUtil {
    private val context: Context

    // 主板
    val boardName = Build.BOARD

    // 引导程序版本
    val bootloader = Build.BOOTLOADER

    // 手机品牌
    val brand = Build.BRAND

    // cpu指令集
    val cpuAbi1 = Build.CPU_ABI

    // cpu指令集
    val cpuAbi2 = Build.CPU_ABI2

    // 系统版本标识
    val codeName = Build.ID

    // Android SDK版本
    val sdkVersion = Build.VERSION.SDK_INT

    // Android系统版本
    val systemVersion = Build.VERSION.RELEASE

    // 显示的系统版本号
    val display = Build.DISPLAY

    // 手机产品名 市场名
    val phoneVersionName = Build.PRODUCT

    // 硬件制造商
    val manufacturer = Build.MANUFACTURER

    // 设备参数
    val deviceName = Build.DEVICE

    // 系统指纹
    val fingerprint = Build.FINGERPRINT

    // 硬件序列号
    val serial = Build.SERIAL

    // 系统开发环境host
    val host = Build.HOST

    // 品牌 系统版本 产品名 制造商
    fun deviceInfo(): String {
        return brand + " " + systemVersion + " " + phoneVersionName + " " + manufacturer
    }

    companion object {
        private var deviceInfoUtil: DeviceInfoUtil? = null
        /**
         * Only the context passed on the first call is stored. Later calls return the same
         * instance and ignore their argument.
         */
        fun getDeviceInfoUtil(context: Context): DeviceInfoUtil {
            if (deviceInfoUtil == null) {
                synchronized(DeviceInfoUtil::class.java) { deviceInfoUtil = DeviceInfoUtil(context) }
            }
            return deviceInfoUtil!!
        }
    }

    /**
     * The constructor is private, so instances come only from getDeviceInfoUtil.
     */
    private constructor(context: Context) {
        this.context = context
    }
}
