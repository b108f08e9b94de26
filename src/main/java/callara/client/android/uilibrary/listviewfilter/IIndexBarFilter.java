package callara.client.android.uilibrary.listviewfilter;

/**
 * IndexBarView calls it with the list position of the touched section.
 */
public interface IIndexBarFilter {
    void filterList(float sideIndexY, int position, String previewText);
}
