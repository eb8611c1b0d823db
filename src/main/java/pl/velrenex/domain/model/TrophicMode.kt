package pl.velrenex.domain.model

/**
 * Tryb odżywiania grzyba.
 */
enum class TrophicMode {
    /** mikoryzowy – wymaga żywego drzewa */
    MYCORRHIZAL,

    /** saprotrof – rośnie na martwej materii organicznej */
    SAPROTROPH,

    /** pasożyt */
    PARASITE,

    /** ksilof – rośnie na drewnie */
    XYLOTROPH,

    /** mikoryzowy i saprotrof */
    MIXED;

    /**
     * The when covers every constant with no else branch, so adding a mode without a label stops
     * compilation.
     */
    val label: String
        get() = when (this) {
            MYCORRHIZAL -> "mikoryzowy (wymaga żywego drzewa)"
            SAPROTROPH -> "saprotrof (martwa materia organiczna)"
            PARASITE -> "pasożyt"
            XYLOTROPH -> "ksilof (żywe martwe drewno)"
            MIXED -> "mikoryzowy i saprotrof"
        }

    /** Czy grzyb potrzebuje żywego drzewa-żywiciela (tryb mikoryzowy lub mieszany)? */
    val needsHostTree: Boolean
        get() = this == MYCORRHIZAL || this == MIXED
}
