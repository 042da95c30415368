/*
 * Keeps the application context from onCreate for code outside any Activity; getAppContext throws
 * if read before onCreate sets it.
 */
package com.example

import android.app.Application
import android.content.Context

class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        contexto = applicationContext
    }

    companion object {
        private lateinit var contexto: Context

        // Used by createCall, which has no screen of its own to read the settings from
        fun getAppContext(): Context = contexto
    }
}
