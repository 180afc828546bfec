/*
 * Shows a full-screen share page built with Compose: a background drawable fills the screen, a
 * dark title bar sits below the status bar with a back arrow that closes the activity, a share
 * image is centred, and a save button sits at the bottom. attachBaseContext runs before onCreate
 * and swaps in a context whose locale comes from the "language" entry in the "share_data"
 * preferences, so every stringResource in ShareUI resolves in that language. The save button
 * copies the raw share image into the app's external pictures directory through BitmapSave, then
 * shows a toast and disables itself.
 */
package com.dravavex.smartcharger.activity

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.graphics.drawable.updateBounds
import androidx.core.view.WindowCompat
import com.dravavex.smartcharger.R
import com.dravavex.smartcharger.util.BitmapSave
import com.dravavex.smartcharger.util.ToastUtil
import java.io.InputStream
import java.util.Locale

class ShareActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content is drawn edge to edge, under the system bars, which is why ShareUI pads the
        // title bar by the measured status bar height.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // A colour of 0 is fully transparent, so the background drawable shows through the status
        // bar.
        window.statusBarColor = 0
        setContent {
            ShareUI()
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        // A null base context is passed on unchanged and no locale is applied.
        if (newBase == null) {
            super.attachBaseContext(newBase)
            return
        }
        val sharedPreferences = newBase.getSharedPreferences(
            "share_data",
            Context.MODE_PRIVATE
        )
        // When nothing is stored, the device's current language is the default, so the when below
        // usually matches that language or falls through.
        val language = sharedPreferences.getString(
            "language",
            Locale.getDefault().language
        )
        // Stays the device default when no branch matches, including a null or unlisted code.
        // Matching ignores case: a stored "ZH_tw" selects Traditional Chinese, while "sv" keeps
        // the default locale.
        var currentLocale = Locale.getDefault()
        when {
            language.equals("en", true) -> {
                currentLocale = Locale.ENGLISH
            }

            language.equals("ko", true) -> {
                currentLocale = Locale.KOREA
            }

            language.equals("zh", true) -> {
                currentLocale = Locale.SIMPLIFIED_CHINESE
            }

            language.equals("zh_TW", true) -> {
                currentLocale = Locale.TRADITIONAL_CHINESE
            }

            language.equals("ja", true) -> {
                currentLocale = Locale.JAPAN
            }

            language.equals("de", true) -> {
                currentLocale = Locale.GERMANY
            }

            language.equals("pt", true) -> {
                currentLocale = Locale("pt")
            }

            language.equals("es", true) -> {
                currentLocale = Locale("es")
            }

            language.equals("fr", true) -> {
                currentLocale = Locale.FRENCH
            }

            language.equals("ru", true) -> {
                currentLocale = Locale("ru")
            }

            language.equals("it", true) -> {
                currentLocale = Locale.ITALY
            }
        }
        Log.d("TAG", "changeAppLanguage: $language")
        val resources = newBase.resources
        val metrics = resources.displayMetrics
        val configuration = resources.configuration
        // The chosen locale must be set before the context is attached, because resources resolved
        // later, such as the strings in ShareUI, read this configuration.
        configuration.setLocale(currentLocale)
        // From API 24 a new configuration context replaces the base. Older versions instead update
        // the existing resources in place and keep the original base.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val context = newBase.createConfigurationContext(configuration)
            super.attachBaseContext(context)
        } else {
            resources.updateConfiguration(configuration, metrics)
            super.attachBaseContext(newBase)
        }
    }

    @Composable
    fun ShareUI() {
        // rememberSaveable keeps the button disabled after a successful save, even when the
        // activity is recreated, for example on rotation.
        var buttonEnable by rememberSaveable { mutableStateOf(true) }

        val context = LocalContext.current
        val drawable = context.getDrawable(R.mipmap.homepage_bg)

        // Status bar height in dp, used to push the title bar below it
        val rect = Rect()
        // With edge-to-edge layout, the top of the visible frame is the status bar height in
        // pixels. For example, rect.top = 72 px at density 3.0 gives 24 dp.
        window.decorView.getWindowVisibleDisplayFrame(rect)
        val displayMetrics = baseContext.resources.displayMetrics
        val screenDensity = displayMetrics.density
        val statusBarHeight =
            (rect.top / screenDensity).dp

        Box(
            modifier = Modifier
                .fillMaxSize()
                .drawBehind {
                    // The bounds are reset on every draw, so the drawable is stretched to the
                    // Box's current size even after a resize.
                    drawable?.updateBounds(0, 0, size.width.toInt(), size.height.toInt())
                    drawContext.canvas.nativeCanvas.apply {
                        drawable?.draw(this)
                    }
                }
        ) {
            Box(
                modifier = Modifier
                    .background(color = Color(0xFF001522))
                    .padding(top = statusBarHeight)
                    .fillMaxWidth()
            ) {
                Image(
                    painter = painterResource(id = R.mipmap.gallery_arrow),
                    contentDescription = null,
                    modifier = Modifier
                        .clickable(
                            onClick = {
                                finish()
                            }
                        )
                )
                Text(
                    text = stringResource(id = R.string.share),
                    modifier = Modifier
                        .align(Alignment.Center),
                    color = Color.White,
                    fontSize = 18.sp,
                    maxLines = 1
                )
            }
            Image(
                painter = painterResource(id = R.mipmap.share),
                contentDescription = null,
                modifier = Modifier
                    .padding(bottom = 80.dp)
                    .align(Alignment.Center)
            )
            // Integer arguments are percentages of the button's size, so these corners round the
            // short ends into a pill shape.
            val roundedCornerShape = RoundedCornerShape(90, 90, 90, 90)
            // The click exits early, with no toast and the button left enabled, when the external
            // pictures directory is unavailable or BitmapSave.save returns false. This lets the
            // user retry. Only a successful save disables the button.
            TextButton(
                onClick = {
                    val storageDir =
                        getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: return@TextButton
                    val bitmapSave = BitmapSave()
                    val inputStream: InputStream = resources.openRawResource(R.mipmap.share)
                    if (!bitmapSave.save(baseContext, inputStream, storageDir)) return@TextButton
                    ToastUtil.showToast(resources.getString(R.string.save_success))
                    buttonEnable = false
                },
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(80.dp)
                    .height(40.dp),
                enabled = buttonEnable,
                shape = roundedCornerShape,
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = Color.White,
                    disabledBackgroundColor = Color.Gray
                )
            ) {
                // The label colour stays the same whether the button is enabled or disabled. Only
                // the background switches from white to gray.
                Text(
                    text = stringResource(id = R.string.save),
                    color = Color(0xFF3874BC)
                )
            }

        }

    }

}
