/*
 * Starts and stops the native hev-socks5-tunnel library for a VPN interface through JNI.
 * startTun2Socks builds a YAML config from stored preferences, writes it into the app's files
 * directory, and passes that file's path and the VPN descriptor's fd to the native start call.
 * stopTun2Socks calls the native stop and only logs a failure. The native library loads when the
 * companion object is first initialized, before either native call can run.
 */
package com.torbetec.vpn.service

import app.receiver.PrefsHolder
import util.Utils
import android.content.Context
import android.os.ParcelFileDescriptor
import java.io.File

/**
 * HevSocks5Tunnel 服务包装类
 * 它通过 NDK/JNI 直接与原生 .so 库通信。
 */
class TProxyService(
    private val context: Context,
    private val vpnInterface: ParcelFileDescriptor,
    private val isRunningProvider: () -> Boolean,
    private val restartCallback: () -> Unit
) : Tun2Socks {
    
    /**
     * These constants fill the socks5 and misc sections when no preference overrides them, and the
     * SOCKS address is always loopback.
     */
    companion object {
        private const val DEFAULT_SOCKS_ADDRESS = "127.0.0.1"
        private const val DEFAULT_SOCKS_PORT = 49200
        private const val DEFAULT_SOCKS_USERNAME = "YOUR_SOCKS_USERNAME"
        private const val DEFAULT_SOCKS_PASSWORD = "YOUR_SOCKS_PASSWORD"
        private const val DEFAULT_TCP_RW_TIMEOUT = 300
        private const val DEFAULT_UDP_RW_TIMEOUT = 60
        
        // 加载 Native 库
        init {
            // Loading the library in the companion's init means the external functions below are
            // bound before startTun2Socks or stopTun2Socks can reach them.
            System.loadLibrary("hev-socks5-tunnel")
        }
        
        // 外部方法声明
        @JvmStatic
        private external fun TProxyStartService(configPath: String, fd: Int)

        @JvmStatic
        private external fun TProxyStopService()

        @JvmStatic
        private external fun TProxyGetStats(): LongArray?
    }
    
    /**
     * 构建 HevSocks5Tunnel YAML 配置
     */
    private fun buildConfig(): String {
        // An unset or unreadable port preference is meant to fall back to DEFAULT_SOCKS_PORT,
        // which is passed as the default.
        val v2rayPort = Utils.parseIntOr(PrefsHolder.settingsStorage().decodeString("pref_socks_port"), DEFAULT_SOCKS_PORT)
        val addressConfigIndex = PrefsHolder.settingsStorage().decodeString("pref_vpn_interface_address_config_index", "0")?.toInt() ?: 0
        // An index past the end of TunOption.entries, such as 7 when there are fewer options,
        // falls back to OPTION_1, so the addresses written below always come from a real option.
        val selectedOption = TunOption.entries.getOrElse(addressConfigIndex) { TunOption.OPTION_1 }
        val sb = StringBuilder()
        sb.append("tunnel:\n")
        sb.append("  mtu: ${Utils.parseIntOr(PrefsHolder.settingsStorage().decodeString("pref_vpn_mtu"), 1500)}\n")
        
        sb.append("  ipv4: ${selectedOption.ipv4}\n")
        // The ipv6 line is written only when the prefer-IPv6 preference is true, so by default the
        // tunnel gets an IPv4 address alone.
        if (PrefsHolder.settingsStorage().decodeBool("pref_prefer_ipv6", false)) {
            sb.append("  ipv6: '${selectedOption.ipv6}'\n")
        }

        // Socks5 设置
        sb.append("socks5:\n")
        sb.append("  port: ").append(v2rayPort).append("\n")
        sb.append("  address: ").append(DEFAULT_SOCKS_ADDRESS).append("\n")
        sb.append("  udp: 'udp'\n")
        // HevSocks5Tunnel 使用用户名密码认证
        sb.append("  username: '").append(DEFAULT_SOCKS_USERNAME).append("'\n")
        sb.append("  password: '").append(DEFAULT_SOCKS_PASSWORD).append("'\n")
        
        // 杂项
        val ioTimeoutPair = (PrefsHolder.settingsStorage().decodeString("pref_hev_tunnel_rw_timeout_v2") ?: "${DEFAULT_TCP_RW_TIMEOUT},${DEFAULT_UDP_RW_TIMEOUT}")
            .split(",")
            .map { it.trim() }
        // Pieces keep their places, so "300,60" gives 300 and 60, while ",60" gives TCP the
        // default 300 and UDP 60; each value is then multiplied by 1000 (300 s becomes 300000 ms).
        val tcpRwTimeoutSec = ioTimeoutPair.getOrNull(0)?.toIntOrNull() ?: DEFAULT_TCP_RW_TIMEOUT
        val udpRwTimeoutSec = ioTimeoutPair.getOrNull(1)?.toIntOrNull() ?: DEFAULT_UDP_RW_TIMEOUT
        sb.append("misc:\n")
        // 转换为毫秒
        sb.append("  tcp-read-write-timeout: ").append(tcpRwTimeoutSec * 1000).append("\n")
        sb.append("  udp-read-write-timeout: ").append(udpRwTimeoutSec * 1000).append("\n")
        // When no log level is stored, the tunnel logs at "warn".
        sb.append("  log-level: ${PrefsHolder.settingsStorage().decodeString("pref_hev_tunnel_loglevel") ?: "warn"}").append("\n")

        return sb.toString()
    }
    
    override fun startTun2Socks() {
        logMessage("Starting HevSocks5Tunnel via JNI")
        
        // 1. 写入配置文件
        val configContent = buildConfig()
        // The same file is rewritten on every start, so preference changes take effect from the
        // next start.
        val configFile = File(context.filesDir, "hev-socks5-tunnel.yaml")
        configFile.writeText(configContent)
        logMessage("HevSocks5Tunnel Config content:\n$configContent")
        
        // 2. 启动服务
        try {
            logMessage("TProxyStartService...")
            // The native call gets the file's absolute path as a string and the raw integer
            // descriptor taken from vpnInterface.
            TProxyStartService(configFile.absolutePath, vpnInterface.fd)
        } catch (e: Exception) {
            logMessage("HevSocks5Tunnel exception: " + e.message)
            // The caller closes the VPN and reports the start as failed.
            throw e
        }
    }
    
    override fun stopTun2Socks() {
        try {
            logMessage("TProxyStopService...")
            TProxyStopService()
        } catch (e: Exception) {
            // A failed stop is logged and swallowed, so the caller's shutdown keeps going.
            logMessage("Failed to stop hev-socks5-tunnel " + e.toString())
        }
    }

    // 日志输出已禁用
    fun logMessage(message: String) {
    }
}
