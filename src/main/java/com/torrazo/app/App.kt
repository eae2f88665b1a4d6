/*
 * Prepares the process at startup: ModelStore and DiagLogger are initialized with the application
 * context, then a default uncaught-exception handler is installed. That handler logs the crash
 * through DiagLogger and passes it on to the previous default handler, or kills the process itself
 * when there was none.
 */
package com.torrazo.app

import android.app.Application
import android.os.Process
import com.torrazo.app.data.ModelStore
import com.torrazo.app.ota.DiagLogger
import kotlin.system.exitProcess

/**
 * Application 入口。
 * 初始化崩溃记录器，捕获未处理异常写入日志文件。
 */
class App : Application() {

    private var originalCrashHandler: Thread.UncaughtExceptionHandler? = null

    override fun onCreate() {
        super.onCreate()

        // 初始化数据层
        ModelStore.init(this)

        // 初始化诊断日志
        DiagLogger.init(this)

        // 安装崩溃处理器
        installCrashHandler()
    }

    private fun installCrashHandler() {
        // Saved before being replaced so the new handler can chain to it; null when no default
        // handler was set.
        originalCrashHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            DiagLogger.logError("Crash[${thread.name}]", throwable)
            // 给日志写入一点时间
            try { Thread.sleep(1000) } catch (_: InterruptedException) {}
            // 交给原始处理器
            originalCrashHandler?.uncaughtException(thread, throwable)
                ?: run {
                    // Reached only when no earlier handler exists, so the process still ends
                    // instead of carrying on after the crash.
                    Process.killProcess(Process.myPid())
                    exitProcess(10)
                }
        }
    }
}
