package pl.velrenex.ui.map

import pl.velrenex.data.repository.Session

/**
 * Defaults give the starting state: no session, no request, no error.
 */
data class AuthUiState(
    val session: Session? = null,   // bieżąca sesja użytkownika, null = brak sesji
    val loading: Boolean = false,
    val error: String? = null,
    val skipped: Boolean = false,   // czy logowanie zostało pominięte
)
