package pl.velrenex.photo

import android.net.Uri
import java.io.File

/** Cel zapisu zdjęcia z aparatu: plik na dysku oraz URI używany przez camera-intent. */
data class PhotoTarget(val file: File, val uri: Uri)
