/*
 * Shows the app's main screen, which sends the user either to the system page that lets this app
 * install packages or to FileMgrActivity. MainActivity builds the two navigation lambdas and, on
 * every resume, writes canRequestPackageInstalls() into the shared view model. MainScreen reads
 * that same flag while composing and hides the request button once it is true. An overflow menu in
 * the top bar opens AboutActivity.
 */
package com.briderio.apputility

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.briderio.apputility.ui.theme.AppUtilityTheme

/**
 * The launcher: the main screen, whose permission flag follows canRequestPackageInstalls() each
 * time the activity resumes.
 */
class MainActivity : ComponentActivity() {
    /**
     * This is the same instance MainScreen gets from viewModel(), because both look up
     * MainViewModel in this activity's ViewModelStore with the default key. That sharing is what
     * lets onResume drive what the screen shows.
     */
    private val model: MainViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AppUtilityTheme {
                // Navigation is passed in as lambdas, so MainScreen starts no activity itself
                // except About. The ScaffoldState is created here and handed down.
                MainScreen(
                    requestClick = {
                        startActivity(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:$packageName")))
                    },
                    pickerClick = { startActivity(Intent(this, FileMgrActivity::class.java)) },
                    scaffoldState = rememberScaffoldState())
            }
        }
    }

    /**
     * The check runs in onResume rather than onCreate because the user grants or revokes the
     * permission on a settings screen and returns here by resuming. A check made only at creation
     * would keep a stale value.
     */
    override fun onResume() {
        super.onResume()
        model.hasUnknownSourcesPermission.value = packageManager.canRequestPackageInstalls()
    }
}

/**
 * The model parameter defaults to viewModel(), which resolves to the hosting activity's instance
 * when MainScreen is shown from MainActivity.
 */
@Composable
fun MainScreen(
    requestClick: () -> Unit,
    pickerClick: () -> Unit,
    scaffoldState: ScaffoldState,
    model:MainViewModel = viewModel()) {
    // This menu-open flag is kept by remember across recompositions only, so it resets to closed
    // when the activity is recreated.
    var expanded by remember { mutableStateOf(false) }
    // The activity is started for a result, but the callback is empty, so whatever AboutActivity
    // returns is dropped.
    val aboutLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
    }
    // The context is captured during composition so the menu's click lambda can build the Intent
    // outside the composable scope.
    val context = LocalContext.current

    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            TopAppBar(
                title = { Text("") },
                actions = {
                    IconButton(onClick = {expanded = true}) {
                        Icon(Icons.Filled.MoreVert, contentDescription = stringResource(R.string.moreoptions))
                    }
                    DropdownMenu(expanded = expanded, onDismissRequest = {expanded = false}) {
                        // The menu is closed before launching so it is not left open when the user
                        // comes back.
                        DropdownMenuItem(onClick = {
                            expanded = false
                            aboutLauncher.launch(Intent(context, AboutActivity::class.java))
                        }) {
                            Text(stringResource(R.string.navchoice_ABOUT_TITLE))
                        }
                    }
                }
            )
        },
        content = { innerPadding ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(innerPadding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(id = R.string.maindesc),
                    modifier = Modifier.padding(6.dp)
                )
                // The request button is shown only while model.hasUnknownSourcesPermission.value is
                // false, so it disappears once that flag turns true.
                if (!model.hasUnknownSourcesPermission.value) {
                    Button(
                        onClick = requestClick,
                        modifier = Modifier.padding(6.dp)) {
                        Text(stringResource(id = R.string.requestinstpack_btn))
                    }
                }
                // This button is shown whatever the permission state.
                Button(
                    onClick = pickerClick,
                    modifier = Modifier.padding(6.dp)) {
                    Text(stringResource(id = R.string.showinstpicker_btn))
                }
            }
        }
    )
}

@Preview(showBackground = true)
@Composable
fun DefaultPreview() {
    AppUtilityTheme {

    }
}
