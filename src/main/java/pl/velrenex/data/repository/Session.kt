package pl.velrenex.data.repository

import pl.velrenex.data.remote.AuthUserDto

/** Zalogowany uzytkownik z tokenem. */
data class Session(
    val user: AuthUserDto,
    val token: String,
)
