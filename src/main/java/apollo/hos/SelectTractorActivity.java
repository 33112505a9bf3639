/*
 * Lists the stored assets of type 0 as a single-choice list, each row showing the number and VIN,
 * with the caller's current tractor pre-checked. Tapping a row returns that asset at once, so the
 * shared layout's Done button is hidden.
 */
package apollo.hos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import bussinessLogic.AssetBL;
import modelClasses.Asset;
import utils.MyActivity;

/**
 * Picks a tractor from the stored assets. The current one comes in the "tractor_selected" extra;
 * the pick goes back with result code 300, action "action_select_tractor" and that extra.
 */
public class SelectTractorActivity extends MyActivity {
    /**
     * Returned as the result code instead of RESULT_OK, and the trailer screen reuses it, so
     * callers test for 300.
     */
    static final int RESULT_SELECTED = 300;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_asset);
        // tractors and rows stay index-aligned, so one list position picks both the label and the
        // asset returned.
        List<Asset> tractors = new ArrayList<>();
        List<String> rows = new ArrayList<>();
        Asset current = (Asset) getIntent().getSerializableExtra("tractor_selected");
        for (Asset asset : AssetBL.GetAssets()) {
            if (asset.getType() != 0) continue;
            tractors.add(asset);
            rows.add(asset.getNumber() + "  " + (asset.getVin() != null ? asset.getVin() : ""));
        }
        ListView lvAssets = findViewById(R.id.lvAssets);
        lvAssets.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvAssets.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, rows));
        // Matching is by asset number, not by object identity; with a null current extra nothing
        // is checked.
        for (int i = 0; current != null && i < tractors.size(); i++) {
            if (tractors.get(i).getNumber() != null && tractors.get(i).getNumber().equals(current.getNumber())) lvAssets.setItemChecked(i, true);
        }
        findViewById(R.id.tvAssetsEmpty).setVisibility(tractors.isEmpty() ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnAssetsDone).setVisibility(View.GONE);
        lvAssets.setOnItemClickListener((parent, view, position, id) -> {
            Intent data = new Intent("action_select_tractor");
            data.putExtra("tractor_selected", tractors.get(position));
            setResult(RESULT_SELECTED, data);
            finish();
        });
    }
}
