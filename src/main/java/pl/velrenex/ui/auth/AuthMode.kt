package pl.velrenex.ui.auth

/** Czy ekran logowania pokazuje formularz logowania, czy rejestracji. */
private enum class AuthMode { LOGIN, REGISTER }
