package mx.lanvotec.model;

/**
 * A category header between the rows of a list.
 */
public final class ListTitle {
    public String name;

    public ListTitle(String name) {
        this.name = name;
    }
}
