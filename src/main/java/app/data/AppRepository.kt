package app.data

import androidx.lifecycle.ViewModelProvider
import co.jalvanor.ncleaner.main.NCleanerApplication

/**
 * The factory every view model of the app comes from: each is built with the application
 * (MainViewModel, InterstitialAdViewModel, NativeAdViewModel, MireRiaViewModel,
 * SystemHiderViewModel, ...).
 */
class AppRepository(val application: NCleanerApplication) : ViewModelProvider.AndroidViewModelFactory(application)
