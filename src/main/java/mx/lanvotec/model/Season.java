package mx.lanvotec.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A season of a series and its episodes.
 */
public final class Season {
    public String name;
    public List<Episode> episodes = new ArrayList<>();

    public Season(String name) {
        this.name = name;
    }
}
