package pl.velrenex.photo

import androidx.lifecycle.ViewModel
import javax.inject.Inject

// Udostępnia singleton PhotoStore warstwie UI.
class PhotoStoreViewModel @Inject constructor(
    val photoStore: PhotoStore,
) : ViewModel()
