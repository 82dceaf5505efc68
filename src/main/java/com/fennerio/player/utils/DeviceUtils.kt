package com.fennerio.player.utils

import android.content.Context
import android.provider.Settings
import java.io.File
import java.net.NetworkInterface
import java.util.Collections
import java.util.Locale

/**
 * 设备工具类：提供设备唯一标识与 MAC 地址获取能力。
 *
 * - 提供显示 MAC、以太网（eth0）MAC、通用设备 MAC 的获取方法；
 * - 无法读取网卡 MAC 时，提供回退方案（Android ID 派生 MAC）。
 */
object DeviceUtils {

    /**
     * 获取用于展示的 MAC 地址。
     * 优先级：eth0 → wlan0（sysfs 文件与接口）→ 其他可用接口 → Android ID 派生。
     */
    fun getDisplayMac(context: Context): String {
        // 首选 eth0
        readMac("/sys/class/net/eth0/address")?.let { return it }
        // Used when the sysfs file is unreadable or its content fails validation.
        readNetworkInterfaceMac("eth0")?.let { return it }

        // 次选 wlan0
        readMac("/sys/class/net/wlan0/address")?.let { return it }
        readNetworkInterfaceMac("wlan0")?.let { return it }

        // 其他物理接口
        readAnyNetworkInterfaceMac()?.let { return it }

        // 回退：Android ID 派生 MAC（在无法读取网卡 MAC 时）
        return androidIdAsMac(context)
    }

    /**
     * 显式获取以太网（eth0）的 MAC 地址。
     */
    fun getEth0Mac(): String {
        // Returns "UNKNOWN" rather than null when neither source yields a valid address.
        return readMac("/sys/class/net/eth0/address")
            ?: readNetworkInterfaceMac("eth0")
            ?: "UNKNOWN"
    }

    /**
     * 获取设备的唯一标识。
     * 优先尝试 eth0 与 wlan0；若都失败，则遍历网络接口取首个非空的硬件地址。
     */
    fun getDeviceMac(): String {
        // 1. 首先尝试读取 eth0 与 wlan0 的 sysfs 文件
        for (path in listOf(
            "/sys/class/net/eth0/address",
            "/sys/class/net/wlan0/address"
        )) {
            val mac = readMac(path)
            if (mac != null) return mac
        }

        // 2. 尝试通过 NetworkInterface API 获取
        return try {
            val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
            // Takes the first interface in enumeration order that reports a valid hardware address.
            val mac = interfaces
                .mapNotNull { nic -> nic.hardwareAddress?.joinToString(":") { String.format("%02X", it) } }
                .firstOrNull { isValid(it) }
            mac ?: "UNKNOWN"
        } catch (e: Exception) {
            "UNKNOWN"
        }
    }

    // ----------------------- 私有辅助方法 -----------------------

    /**
     * 从 sysfs 文件读取 MAC 地址，并转为大写以统一格式。
     */
    private fun readMac(path: String): String? = try {
        val mac = File(path).readText().trim()
        // Uppercasing the sysfs text matches the uppercase %02X form from the NetworkInterface
        // path.
        if (isValid(mac)) mac.uppercase() else null
    } catch (e: Exception) {
        null
    }

    /**
     * 通过 NetworkInterface 按名称读取 MAC 地址。
     */
    private fun readNetworkInterfaceMac(name: String): String? = try {
        val iface = NetworkInterface.getByName(name)
        val bytes = iface?.hardwareAddress ?: return null
        // For a negative byte, %02X gives its unsigned value, so -1 becomes "FF" and every octet
        // is exactly two uppercase digits.
        val mac = bytes.joinToString(":") { String.format("%02X", it) }
        if (isValid(mac)) mac else null
    } catch (_: Exception) {
        null
    }

    /**
     * 遍历可用接口，返回首个非回环、非虚拟接口的有效 MAC 地址。
     */
    private fun readAnyNetworkInterfaceMac(): String? = try {
        val enumerations = Collections.list(NetworkInterface.getNetworkInterfaces())
        // 排除回环与虚拟接口
        val candidates = enumerations
            .filter { !it.isLoopback && !it.isVirtual }
            .mapNotNull { nic ->
                nic.hardwareAddress?.joinToString(":") { String.format("%02X", it) }
            }
        // The first valid address is taken, in enumeration order.
        candidates.firstOrNull { isValid(it) }
    } catch (_: Exception) {
        null
    }

    /**
     * 使用 Android ID 派生为“拟 MAC”，非真实硬件 MAC。
     */
    private fun androidIdAsMac(context: Context): String {
        val id = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        // Pads short IDs and keeps the last 12 hex digits, so "abc" becomes "000000000ABC" and
        // then "00:00:00:00:0A:BC".
        val hex = id.padStart(12, '0').takeLast(12).uppercase(Locale.ROOT)
        return hex.chunked(2).joinToString(":")
    }

    /**
     * MAC 地址校验：排除常见无效或占位值。
     */
    private fun isValid(mac: String): Boolean {
        if (mac.isBlank()) return false
        // Exact-string checks reject these two placeholder addresses; any other text only needs a
        // colon.
        if (mac == "02:00:00:00:00:00") return false
        if (mac == "00:00:00:00:00:00") return false
        return mac.contains(":")
    }
}
