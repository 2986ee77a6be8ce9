package app.core

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.os.Process
import androidx.core.content.ContextCompat
import com.fenletor.gobarista.R
import com.orhanobut.logger.Logger
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The running application, set by [AppInstanceProvider] when Android creates the app's content
 * providers, before the application itself.
 */
class AppInstance private constructor(val application: Application) : ContextWrapper(application) {

    fun context(): Context = application

    /** Brings the app's process back: its launcher activity starts a second from now, then this process ends. */
    fun restart() {
        val launch = packageManager.getLaunchIntentForPackage(packageName) ?: return
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        val pending = PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val alarms = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarms.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pending)
        Logger.t("APP_EXTENSIONS").i("restarting the app")
        Process.killProcess(Process.myPid())
    }

    companion object {
        lateinit var instance: AppInstance
            private set

        fun init(application: Application) {
            instance = AppInstance(application)
        }

        @JvmStatic
        fun getContext(): Context = instance.application

        /** The SHA-1 of the app's first signing certificate, as 40 hex digits. */
        @Suppress("DEPRECATION")
        fun getSignature(): String {
            val info = getContext().packageManager.getPackageInfo(getContext().packageName, PackageManager.GET_SIGNATURES)
            return info.signatures?.firstOrNull()?.let(SignatureHash.instance) ?: ""
        }

        /** The permissions the manifest asks for that must be granted at run time. */
        fun requiredPermissions(): Array<String> = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        fun hasPermissions(): Boolean = requiredPermissions().all {
            ContextCompat.checkSelfPermission(getContext(), it) == PackageManager.PERMISSION_GRANTED
        }

        /** Installs the APK on a thread of its own through the package manager. */
        fun installApk(file: File) {
            Thread(ApkInstaller(file, requireNotNull(file.parent)), "apk-installer").start()
        }

        /** Lets the calling worker thread post to its own looper. */
        fun prepare() {
            if (Looper.myLooper() == null) Looper.prepare()
        }

        /** Appends the time of the crash to `<external>/<app_name>/crash.log`. */
        fun reportCrash() {
            val dir = File(Environment.getExternalStorageDirectory(), getContext().getString(R.string.app_name))
            dir.mkdirs()
            val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
            File(dir, "crash.log").appendText("$time crash\n")
        }
    }
}
