package mx.lanvotec.model;

/**
 * One programme-guide row: start time and programme name.
 */
public final class EpgEntry {
    public String time;
    public String program;

    public EpgEntry(String time, String program) {
        this.time = time;
        this.program = program;
    }
}
