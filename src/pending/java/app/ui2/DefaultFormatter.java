package app.ui2;

public abstract class DefaultFormatter {
    /**
     * Assigned once during class initialization, after the dispatcher holder loads.
     */
    public static final J3.e_2 DEFAULT_FORMATTER;

    static {
        // Reading this field makes sure its holder class is initialized first.
        P3.f_2 dispatcher = I3.N_2.a;
        DEFAULT_FORMATTER = N3.m_2.a;
    }
}
