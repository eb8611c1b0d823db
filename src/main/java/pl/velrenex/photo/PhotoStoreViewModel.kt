package pl.velrenex.photo

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

// Udostępnia singleton PhotoStore warstwie UI.
@HiltViewModel
class PhotoStoreViewModel @Inject constructor(
    val photoStore: PhotoStore,
) : ViewModel()
