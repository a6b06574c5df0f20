// Stands in for moe.banana:jsonapi2 (not served): a document whose primary data is a list, with its included resources.
package moe.banana.jsonapi2;

import java.util.ArrayList;
import java.util.List;

public class ArrayDocument<T extends Resource> extends ArrayList<T> {
    private final ArrayList<Resource> included = new ArrayList<>();

    public List<Resource> getIncluded() {
        return included;
    }
}
