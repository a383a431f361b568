package com.briderio.apputility

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

class MainViewModel : ViewModel() {
    /** Whether the user has let this app install packages; the activity sets it on each resume. */
    val hasUnknownSourcesPermission = mutableStateOf(false)
}
