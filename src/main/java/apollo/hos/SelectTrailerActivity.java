/*
 * Lists every stored asset whose type is not 0 as a multiple-choice list, each row showing the
 * number and plate, and checks those whose numbers match the caller's list. Selections are
 * collected only when Done is tapped, which enforces the limit before returning them.
 */
package apollo.hos;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import bussinessLogic.AssetBL;
import modelClasses.Asset;
import utils.MyActivity;

/**
 * Picks up to three trailers from the stored assets. The current ones come in the
 * "trailer_selected" extra (a list); Done sends the picks back with result code 300, action
 * "action_select_trailer" and that extra.
 */
public class SelectTrailerActivity extends MyActivity {
    private static final int MAX_TRAILERS = 3;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_asset);
        List<Asset> trailers = new ArrayList<>();
        List<String> rows = new ArrayList<>();
        // May be null or hold null entries; the marking loop below tolerates both.
        List<Asset> current = (List<Asset>) getIntent().getSerializableExtra("trailer_selected");
        for (Asset asset : AssetBL.GetAssets()) {
            if (asset.getType() == 0) continue;
            trailers.add(asset);
            rows.add(asset.getNumber() + "  " + (asset.getPlate() != null ? asset.getPlate() : ""));
        }
        ListView lvAssets = findViewById(R.id.lvAssets);
        lvAssets.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lvAssets.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, rows));
        // Each trailer is compared by number with each current pick, so a trailer matching any of
        // them is checked; a current pick with no matching stored trailer is not returned.
        for (int i = 0; i < trailers.size(); i++) {
            for (Asset selected : current != null ? current : new ArrayList<Asset>()) {
                if (selected != null && trailers.get(i).getNumber() != null && trailers.get(i).getNumber().equals(selected.getNumber())) {
                    lvAssets.setItemChecked(i, true);
                }
            }
        }
        findViewById(R.id.tvAssetsEmpty).setVisibility(trailers.isEmpty() ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnAssetsDone).setOnClickListener(v -> {
            ArrayList<Asset> picked = new ArrayList<>();
            SparseBooleanArray checked = lvAssets.getCheckedItemPositions();
            // Walks positions in list order, so picks come back in display order rather than in
            // the order they were tapped.
            for (int i = 0; i < trailers.size(); i++) if (checked.get(i)) picked.add(trailers.get(i));
            // With four checked, the toast names the limit of 3 and the screen stays open so the
            // driver can uncheck one; zero picks passes and returns an empty list.
            if (picked.size() > MAX_TRAILERS) {
                Toast.makeText(this, getString(R.string.select_trailer_max, MAX_TRAILERS), Toast.LENGTH_SHORT).show();
                return;
            }
            Intent data = new Intent("action_select_trailer");
            data.putExtra("trailer_selected", picked);
            setResult(SelectTractorActivity.RESULT_SELECTED, data);
            finish();
        });
    }
}
