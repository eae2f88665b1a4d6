package com.torrazo.app.api

/**
 * 服务器配置
 */
object ServerConfig {
    // 服务器 IP 地址
    const val BASE_URL = "http://203.0.113.10"

    // 域名地址
    const val DOMAIN_URL = "https://server.example"

    // 默认使用域名地址
    var serverUrl: String = DOMAIN_URL
}
