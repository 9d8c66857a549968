package cn.galvevio.api.data.logging;

import java.util.Arrays;

/**
 * Logger used by the graph code. Messages take "{}" placeholders that are filled from the
 * arguments in order; a Throwable left over as the last argument is logged as the cause, e.g.
 * error("add {} failed", uid, e). Subclasses only bind a level check and the write to a backend.
 */
public abstract class InternalLogger {

    /**
     * Name of this class, which the backends pass on so that the caller's location is reported
     * rather than this class.
     */
    static final String FQCN = InternalLogger.class.getName();

    private static final String PLACEHOLDER = "{}";

    public boolean isInfoEnabled() {
        return isEnabled(InternalLogLevel.INFO);
    }

    public void info(String format, Object... arguments) {
        logFormatted(InternalLogLevel.INFO, format, arguments);
    }

    public void warn(String format, Object... arguments) {
        logFormatted(InternalLogLevel.WARN, format, arguments);
    }

    public void error(String format, Object... arguments) {
        logFormatted(InternalLogLevel.ERROR, format, arguments);
    }

    /**
     * Logs the message as it is, with an optional cause.
     */
    public void log(InternalLogLevel level, String msg, Throwable cause) {
        if (isEnabled(level)) {
            write(level, msg, cause);
        }
    }

    protected abstract boolean isEnabled(InternalLogLevel level);

    protected abstract void write(InternalLogLevel level, String msg, Throwable cause);

    private void logFormatted(InternalLogLevel level, String format, Object[] arguments) {
        if (!isEnabled(level)) {
            return;
        }
        // Without arguments the format is written as it is, so a literal "{}" stays in the
        // message.
        if (arguments == null || arguments.length == 0) {
            write(level, format, null);
            return;
        }
        // Room for the format plus some argument text; 16 when the format is null.
        StringBuilder buf = new StringBuilder(format == null ? 16 : format.length() + 32);
        int used = 0;
        int from = 0;
        if (format != null) {
            int at;
            // Stops at whichever runs out first: extra placeholders stay as "{}", and extra
            // arguments are not printed.
            while (used < arguments.length && (at = format.indexOf(PLACEHOLDER, from)) >= 0) {
                buf.append(format, from, at);
                appendArgument(buf, arguments[used++]);
                from = at + PLACEHOLDER.length();
            }
            buf.append(format, from, format.length());
        } else {
            buf.append("null");
        }
        Throwable cause = null;
        Object last = arguments[arguments.length - 1];
        // With error("add {} failed", uid, e) the placeholder takes uid and e becomes the cause;
        // with error("{} {}", uid, e) e is printed as text and there is no cause.
        if (used < arguments.length && last instanceof Throwable) {
            // Only an argument no placeholder took is the cause.
            cause = (Throwable) last;
        }
        write(level, buf.toString(), cause);
    }

    private static void appendArgument(StringBuilder buf, Object argument) {
        if (argument == null) {
            buf.append("null");
        } else if (!argument.getClass().isArray()) {
            buf.append(argument);
        } else if (argument instanceof long[]) {
            buf.append(Arrays.toString((long[]) argument));
        } else if (argument instanceof int[]) {
            buf.append(Arrays.toString((int[]) argument));
        } else if (argument instanceof byte[]) {
            buf.append(Arrays.toString((byte[]) argument));
        } else if (argument instanceof Object[]) {
            buf.append(Arrays.deepToString((Object[]) argument));
        } else {
            // Other primitive arrays, such as short[] or char[], print as type and hash.
            buf.append(argument);
        }
    }
}
