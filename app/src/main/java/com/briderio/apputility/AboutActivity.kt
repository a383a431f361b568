package com.briderio.apputility

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.briderio.apputility.ui.theme.AppUtilityTheme
import com.briderio.utility.LinkTextData
import com.briderio.utility.TextLink

/**
 * Shows the app's icon, name, version and copyright with its web links; the back arrow closes it.
 */
class AboutActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Flags 0 asks for no extra package details; only versionName is used, and it goes into
        // the R.string.version format string.
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        setContent {
            AppUtilityTheme {
                // Passing finish() as the back action closes this activity, so the user returns to
                // whatever screen launched it.
                AboutScreen(rememberScaffoldState(), { finish() },
                    getString(R.string.version, version), getString(R.string.copyright))
            }
        }
    }
}

/**
 * The empty-string defaults let callers without an activity, such as the preview, render the
 * layout without real text.
 */
@Composable
fun AboutScreen(scaffoldState: ScaffoldState, backClick : () -> Unit, version : String = "", copyright: String = "") {
    // The URI handler is read here, in composable scope, because the onClick lambdas below are not
    // composable and cannot read composition locals themselves.
    val uriHandler = LocalUriHandler.current
    Scaffold(scaffoldState = scaffoldState, topBar = {
        TopAppBar(title = { Text(stringResource(R.string.navchoice_ABOUT_TITLE)) },
            navigationIcon = {
                IconButton(
                    onClick = backClick,
                ) {
                    Icon(Icons.Filled.ArrowBack, contentDescription = null)
                }
            })
    }, content = {

        Row(modifier = Modifier.padding(it),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top)
        {
            val context = LocalContext.current
            // getDrawable can return null; the icon is then skipped and the text column starts at
            // the row's left edge.
            val icon = ContextCompat.getDrawable(context, R.mipmap.ic_launcher)
            icon?.let {
                Image(
                    bitmap = it.toBitmap().asImageBitmap(),
                    contentDescription = null, Modifier.padding(8.dp)
                )
            }
            Column(modifier = Modifier
                .padding(8.dp)
                .fillMaxSize(),
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start){
                Text(stringResource(R.string.app_name),
                    fontSize = 18.sp)
                Text(version, Modifier.padding(top = 4.dp))
                Text(copyright, Modifier.padding(top = 20.dp))
                // Each link's click handler passes it.item to the URI handler, which opens it
                // outside the app.
                TextLink(listOf(
                    LinkTextData("Sample Vendor", "weblink", "http://www.vendor.example",
                        onClick = { uriHandler.openUri(it.item) })), modifier = Modifier.padding(top = 10.dp))
                // The privacy link label comes from a string resource, so it is localized while
                // its target stays fixed.
                TextLink (
                    listOf(LinkTextData(stringResource(R.string.privacypolicy), "privacylink", "http://www.vendor.example/AppUtilityPrivacy.html",
                        onClick = { uriHandler.openUri(it.item) })), modifier = Modifier.padding(top=10.dp))
            }
        }
    })
}
@Preview(showBackground = false)
@Composable
fun AboutScreenPreview() {
    AppUtilityTheme() {
        AboutScreen(rememberScaffoldState(), {})
    }
}
