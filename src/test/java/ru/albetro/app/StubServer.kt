/*
 * The first read of port starts the script and blocks until it listens. url reads port, so the
 * first pointApp call in the JVM starts the server and later calls reuse it.
 */
package ru.albetro.app

import app.location.PrefKey
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import storage.prefs.local.PrefStore

/**
 * Runs the stand-in server of stubs/server on a free port of this machine for the whole test run,
 * and points the app's host setting (PrefKey.DevHost) at it.
 */
object StubServer {
    val port: Int by lazy { start() }

    val url: String get() = "http://127.0.0.1:$port/"

    /** Call after the application has set up its preferences, before the first request. */
    fun pointApp() {
        PrefStore.put(PrefKey.DevHost, url)
    }

    private fun start(): Int {
        // Binding port 0 lets the system pick a free port; the socket is closed at once and that
        // number goes to the script.
        val free = ServerSocket(0).use { it.localPort }
        val script = System.getProperty("stub.server") ?: File("stubs/server/server.py").absolutePath
        val process = ProcessBuilder("python3", script, "--port", free.toString(), "--quiet")
            .redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.INHERIT)
            .start()
        // Kills the Python process when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val deadline = System.currentTimeMillis() + 15000
        // Tries to connect every 100 ms for up to 15 seconds; the first connection that opens
        // means the script is listening.
        while (System.currentTimeMillis() < deadline) {
            try {
                Socket("127.0.0.1", free).close()
                return free
            } catch (e: Exception) {
                Thread.sleep(100)
            }
        }
        error("stub server did not start on $free")
    }
}
