/*
 * Mirrors the auth session stream into authLocal and runs syncNow when a session appears where
 * there was none.
 */
package pl.velrenex.ui.map

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import pl.velrenex.data.repository.Session

/** Śledzi sesję; zalogowanie uruchamia pierwszą synchronizację. */
class SessionCollector(
    private val viewModel: MapViewModel,
) : FlowCollector<Session?> {
    override suspend fun emit(session: Session?) {
        // This has to be read before the update below, or the previous session would already be
        // the new one.
        val justSignedIn = session != null && viewModel.authLocal.value.session == null
        viewModel.authLocal.update { it.copy(session = session) }
        // Zalogowanie — od razu synchronizuj.
        if (justSignedIn) viewModel.syncNow()
    }
}
