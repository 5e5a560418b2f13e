@file:JvmName("AppUtilsKt")

package app.compat

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.provider.Settings
import android.text.TextUtils
import android.util.Size
import android.util.SizeF
import androidx.core.app.AppOpsManagerCompat
import androidx.core.content.PermissionChecker
import androidx.fragment.app.Fragment
import app.common.Pair
import app.data.AppRepository
import launcher.IntentLauncher
import co.jalvanor.ncleaner.main.NCleanerApplication
import co.jalvanor.ncleaner.ui.donation.DonationActivity
import co.jalvanor.ncleaner.ui.premium.PremiumSettingsActivity
import java.io.Closeable
import java.io.Serializable
import java.util.Collections
/* First-commit lines kept out of the build (see README):
import app.core.Describable
import app.marker.TextMarker
*/

/**
 * Two pages match when their PAGE and PAGE_SIZE are equal, and a missing key counts as -1. A null
 * bundle therefore equals one that has neither key, but not one that has PAGE=0.
 */
fun isSamePage(oldPage: Bundle?, newPage: Bundle?): Boolean {
    if (oldPage === newPage) {
        return true
    }
    if (oldPage == null) {
        // Cannot be null here, because the case where both are null returns true above.
        return !(newPage!!.getInt("android.media.browse.extra.PAGE", -1) != -1 || newPage.getInt("android.media.browse.extra.PAGE_SIZE", -1) != -1)
    }
    if (newPage == null) {
        return !(oldPage.getInt("android.media.browse.extra.PAGE", -1) != -1 || oldPage.getInt("android.media.browse.extra.PAGE_SIZE", -1) != -1)
    }
    return oldPage.getInt("android.media.browse.extra.PAGE", -1) == newPage.getInt("android.media.browse.extra.PAGE", -1) && oldPage.getInt("android.media.browse.extra.PAGE_SIZE", -1) == newPage.getInt("android.media.browse.extra.PAGE_SIZE", -1)
}

fun toBundle(vararg args: Pair<*, *>): Bundle {
    val bundle = Bundle(args.size)
    for (pair in args) {
        // A key that is not a String throws ClassCastException.
        val key = pair.first as String
        // The order of the branches matters. String is both a CharSequence and Serializable, so
        // the Serializable branch must stay after the typed ones.
        when (val value = pair.second) {
            // A null value is stored as a null String under its key.
            null -> bundle.putString(key, null)
            is Boolean -> bundle.putBoolean(key, value)
            is Byte -> bundle.putByte(key, value)
            is Char -> bundle.putChar(key, value)
            is Double -> bundle.putDouble(key, value)
            is Float -> bundle.putFloat(key, value)
            is Int -> bundle.putInt(key, value)
            is Long -> bundle.putLong(key, value)
            is Short -> bundle.putShort(key, value)
            is Bundle -> bundle.putBundle(key, value)
            is CharSequence -> bundle.putCharSequence(key, value)
            is Parcelable -> bundle.putParcelable(key, value)
            is BooleanArray -> bundle.putBooleanArray(key, value)
            is ByteArray -> bundle.putByteArray(key, value)
            is CharArray -> bundle.putCharArray(key, value)
            is DoubleArray -> bundle.putDoubleArray(key, value)
            is FloatArray -> bundle.putFloatArray(key, value)
            is IntArray -> bundle.putIntArray(key, value)
            is LongArray -> bundle.putLongArray(key, value)
            is ShortArray -> bundle.putShortArray(key, value)
            is Array<*> -> {
                // This is the declared element type, not the runtime type of the elements. An
                // arrayOf<Any>("a") has Object elements and throws.
                val componentType = value.javaClass.componentType!!
                when {
                    Parcelable::class.java.isAssignableFrom(componentType) -> {
                        @Suppress("UNCHECKED_CAST")
                        bundle.putParcelableArray(key, value as Array<Parcelable>)
                    }
                    // String is tested before CharSequence so that a String[] is stored with
                    // putStringArray.
                    String::class.java.isAssignableFrom(componentType) -> {
                        @Suppress("UNCHECKED_CAST")
                        bundle.putStringArray(key, value as Array<String>)
                    }
                    CharSequence::class.java.isAssignableFrom(componentType) -> {
                        @Suppress("UNCHECKED_CAST")
                        bundle.putCharSequenceArray(key, value as Array<CharSequence>)
                    }
                    Serializable::class.java.isAssignableFrom(componentType) -> {
                        @Suppress("UNCHECKED_CAST")
                        bundle.putSerializable(key, value as Array<Serializable>)
                    }
                    else -> throw IllegalArgumentException("Illegal value array type ${componentType.canonicalName} for key \"$key\"")
                }
            }
            is Serializable -> bundle.putSerializable(key, value)
            else -> {
                if (value is IBinder) {
                    bundle.putBinder(key, value)
                } else if (value is Size && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    bundle.putSize(key, value)
                } else if (value is SizeF && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    bundle.putSizeF(key, value)
                } else {
                    throw IllegalArgumentException("Illegal value type " + value.javaClass.canonicalName + " for key \"" + key + "\"")
                }
            }
        }
    }
    return bundle
}

fun checkArgument(expression: Boolean) {
    if (!expression) {
        throw IllegalArgumentException()
    }
}

// Returns a PermissionChecker result: granted, denied, or denied by app op
fun hasPermission(context: Context, permission: String): Int {
    val pid = android.os.Process.myPid()
    val uid = android.os.Process.myUid()
    var packageName = context.packageName

    if (context.checkPermission(
            permission,
            pid,
            uid
        ) == PackageManager.PERMISSION_DENIED
    ) {
        return PermissionChecker.PERMISSION_DENIED
    }
    var op: String? = null
    // Before Android M no op is looked up, so a permission the platform grants is reported as
    // granted.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        op = AppOpsManager.permissionToOp(permission)
    }
    if (op == null) {
        return PermissionChecker.PERMISSION_GRANTED
    }
    // When the context has no package name, the first package for this uid is used. If the uid has
    // no packages, the result is denied.
    if (packageName == null) {
        val packageNames = context.packageManager.getPackagesForUid(uid)
        if (packageNames == null || packageNames.isEmpty()) {
            return PermissionChecker.PERMISSION_DENIED
        }
        packageName = packageNames[0]
    }
    // On Android 10 and later both op checks must return MODE_ALLOWED. Any other mode, such as
    // ignored or errored, ends as PERMISSION_DENIED_APP_OP.
    val packageMode = if (android.os.Process.myUid() == uid && context.packageName == packageName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val appOpsManager = context.getSystemService(AppOpsManager::class.java)
            var mode = appOpsManager.unsafeCheckOpNoThrow(op, Binder.getCallingUid(), packageName)
            if (mode == AppOpsManager.MODE_ALLOWED) {
                mode = appOpsManager.unsafeCheckOpNoThrow(op, uid, context.opPackageName)
            }
            mode
        } else{
            AppOpsManagerCompat.noteProxyOpNoThrow(context, op, packageName)
        }
    } else {
        AppOpsManagerCompat.noteProxyOpNoThrow(context, op, packageName)
    }
    return if (packageMode == AppOpsManager.MODE_ALLOWED) {
        PermissionChecker.PERMISSION_GRANTED
    } else {
        PermissionChecker.PERMISSION_DENIED_APP_OP
    }
}

/**
 * With no pending cause, an exception from close propagates. With a cause, the close failure is
 * added to it as suppressed, so the first failure stays the one reported.
 */
fun closeSafely(closeable: Closeable?, cause: Throwable?) {
    if (closeable != null) {
        if (cause == null) {
            closeable.close()
        } else {
            try {
                closeable.close()
            } catch (closeException: Throwable) {
                cause.addSuppressed(closeException)
            }
        }
    }
}

/* First-commit lines kept out of the build (see README):
@Suppress("NOTHING_TO_INLINE")
inline fun <E, V> ValueSupplier<out Source<E, V>>.toCollection(): DataSource<E, V> {
    return this.get().asCollection()
}

*/
fun Any.getSimpleClassName(): String? {
    return javaClass.simpleName
}

// Walks up the class hierarchy until the field is found
fun Any.getFieldValue(name: String): Any? {
    var clazz: Class<*> = this.javaClass

    while (clazz != Any::class.java) {
        try {
            return with(clazz.getDeclaredField(name)) {
                isAccessible = true
                get(this@getFieldValue)
            }
        } catch (ignored: Exception) {
            clazz = clazz.superclass
        }
    }

    return null
}

/**
 * Uses the identity hash, not an overridden hashCode, so distinct instances stay apart.
 */
fun Any.identityHex(): String {
    return Integer.toHexString(System.identityHashCode(this))
}

/* First-commit lines kept out of the build (see README):
@Suppress("NOTHING_TO_INLINE")
inline fun Describable<*>.describeObject() : String {
    return if (this is TextMarker) {
        this.toString()
    } else {
        // If toString throws, the class name is used instead.
        val repr = runCatching { "${this.toString()}@${this.identityHex()}" }.getOrElse { "${this.javaClass.name}@${this.identityHex()}" }
        repr
    }
}

*/
@Suppress("NOTHING_TO_INLINE")
inline fun Fragment.getAppRepository() : AppRepository {
    return AppRepository(this.requireContext().applicationContext as NCleanerApplication)
}

inline fun openNotificationSettings(context: Context, packageName: String) {
    // Stays -1 when the package is not installed, and the intent is still launched.
    var uid = -1

    try {
        uid = context.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).uid
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }

    // The same package and uid are sent under several key names. Keep them in step.
    IntentLauncher.launch(context, Intent("android.settings.APP_NOTIFICATION_SETTINGS").apply {
        putExtra("package", packageName)
        putExtra("uid", uid)
        putExtra("app_package", packageName)
        putExtra("app_uid", uid)
        putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
    })
}

@Suppress("NOTHING_TO_INLINE")
inline fun openDonation(context: Context, from: String) {
    IntentLauncher.launch(context, Intent(context, DonationActivity::class.java).putExtra("_from", from ))
}

// A non-empty utm is appended as the referrer's utm_source
@Suppress("NOTHING_TO_INLINE")
inline fun openMarketPage(context: Context, id: String?, utm: String?) {
    IntentLauncher.launch(context,
            Intent(Intent.ACTION_VIEW, if (TextUtils.isEmpty(utm)) {
                Uri.parse("market://details?id=$id")
            } else {
                Uri.parse("market://details?id=$id&referrer=utm_source%3D$utm")
            })
    )
}

@Suppress("NOTHING_TO_INLINE")
inline fun openPremiumSettings(context: Context) {
    IntentLauncher.launch(context, Intent(context, PremiumSettingsActivity::class.java))
}

inline fun <T> singletonListOf(singleElement: T): List<T> = Collections.singletonList<T>(singleElement)

/**
 * Empty input gives the shared empty list and size 1 gives an immutable singleton. Larger lists
 * are returned as the same instance, not copied.
 */
inline fun <T> normalizeList(source: List<T>): List<T> {
    return when(source.size) {
        0 -> emptyList()
        1 -> singletonListOf(source[0])
        else -> source
    }
}
/* First-commit lines kept out of the build (see README):

/**
 * Suppliers are unwrapped through toCollection until a non-supplier is reached. Anything that is
 * neither a supplier nor a DataSource fails the cast.
 */
fun <E, V> Source<E, V>.asCollection(): DataSource<E, V> {
    return if (this is ValueSupplier<*>) {
        @Suppress("UNCHECKED_CAST")
        (this as ValueSupplier<out Source<E, V>>).toCollection()
    } else {
        @Suppress("UNCHECKED_CAST")
        this as DataSource<E, V>
    }
}

fun Any?.resolveValue(source: Source<*, *>): Any? {
    // A null value returns null without touching the source.
    if (this == null) return null
    val collection = source.supplier.toCollection()
    return (collection.meta.converter.apply(this) as EntityProxy<*>).resolve(collection, false)
}

@Suppress("NOTHING_TO_INLINE")
inline fun Collection<Source<*, *>>.filterToArray(selectionFilter: ItemFilter<Source<*, *>>): Array<Source<*, *>> {
    // The LinkedHashSet keeps first-seen order and drops items that are equal to one already
    // added.
    val filteredItems = LinkedHashSet<Source<*, *>>()
    this.forEach { if (selectionFilter.test(it)) filteredItems.add(it) }
    return filteredItems.toTypedArray()
}
*/
