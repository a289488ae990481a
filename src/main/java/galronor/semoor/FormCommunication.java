/*
 * Settings screen for connection and layout options. onCreate copies the current Mod_Init flags,
 * terminal ID and server IP into the controls. OK writes any changed flags back to Mod_Init and to
 * the local XML as "1"/"0" and always saves the terminal ID. It then finishes, opens Android
 * settings from the main form and calls Mod_Common.Exit. Close only finishes, saving nothing. The
 * double-table toggle is shown only while layout index 4 is selected.
 */
package galronor.semoor;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;

import java.util.ArrayList;

import galronor.common.Mod_Common;
import galronor.common.Mod_Init;
import galronor.common.Xml_Local;

public class FormCommunication extends BascActivity {

	private Button btnOk;
	private Button btnClose;
	private EditText edtTerID;
	private ToggleButton tglConnect;
	private ToggleButton tglLogUpload;
	private ToggleButton tglAiseki;
	private ToggleButton tglItemSearch;
	private ToggleButton tglDoubleTableMode;
	private ToggleButton tglitempriceLocation;

	private Spinner spinnerVersion;
	private ArrayAdapter<String> adapterVersion;
	private EditText txtIp;
	private ToggleButton tglWifi;

	private ArrayList<String> arrVersion = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mod_Init.g_FormCommunication = this;
		setContentView(R.layout.communication);
		this.txtIp = (EditText) findViewById(R.id.ServerIpAddr);
		// Shows the current server IP; OK does not read this field back.
		this.txtIp.setText(Mod_Init.getServerIp());
		this.tglConnect = (ToggleButton) findViewById(R.id.toggleButton1);
		this.tglLogUpload = (ToggleButton) findViewById(R.id.toggleButton2);
		this.tglAiseki = (ToggleButton) findViewById(R.id.toggleButton3);
		this.tglItemSearch = (ToggleButton) findViewById(R.id.toggleButton4);
		this.tglDoubleTableMode = (ToggleButton) findViewById(R.id.ToggleButton5);
		this.tglitempriceLocation=(ToggleButton) findViewById(R.id.toggleButton06);
		this.tglWifi = (ToggleButton) findViewById(R.id.toggleButton07);
		this.edtTerID = (EditText) findViewById(R.id.textTerID);
		// 切换的状态
		this.tglConnect.setChecked(Mod_Init.bSingleMode);
		this.tglLogUpload.setChecked(Mod_Init.bUploadLog);
		// Shown for information only; it is disabled, so it cannot be changed here.
		this.tglLogUpload.setEnabled(false);
		this.tglAiseki.setChecked(Mod_Init.bAiseki);
		this.tglWifi.setChecked(Mod_Init.bCheckwifi);
		this.tglItemSearch.setChecked(Mod_Init.bItemSearch);
		this.tglDoubleTableMode.setChecked(Mod_Init.bDoubleTable);
		this.edtTerID.setText(Mod_Init.g_StrTerID);
		this.tglitempriceLocation.setChecked(Mod_Init.bItemPriceLeftUp);
		// 选择确定
		this.btnOk = (Button) findViewById(R.id.btnOk);
		this.btnClose = (Button) findViewById(R.id.btnClose);
		spinnerVersion = (Spinner) findViewById(R.id.version_spinner);

		// The list position is the iFixLayout value stored in settings, so entry 4 is the layout
		// that offers double-table mode; reordering the list changes what stored values mean.
		if (arrVersion.size() == 0) {
			arrVersion.add("Free Layout version");
			arrVersion.add("Dim sum line version");
			arrVersion.add("Magic touch Taiwan version");
			arrVersion.add("Tainan ramen version");
			arrVersion.add("Shinkansen General version");
			arrVersion.add("Text Search version");
		}

		this.adapterVersion = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrVersion);
		this.adapterVersion
				.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		spinnerVersion.setAdapter(adapterVersion);
		spinnerVersion.setOnItemSelectedListener(new OnSpinnerListener());
		spinnerVersion.setSelection(Mod_Init.iFixLayout);
		if (Mod_Init.iFixLayout == 4) {
			tglDoubleTableMode.setVisibility(View.VISIBLE);
		} else {
			tglDoubleTableMode.setVisibility(View.GONE);
		}

		this.btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				// Saving happens only if at least one toggle or the layout index differs from its
				// current Mod_Init value.
				boolean ischange = Mod_Init.bSingleMode != tglConnect
						.isChecked()
						|| Mod_Init.bUploadLog != tglLogUpload.isChecked()
						|| Mod_Init.bAiseki != tglAiseki.isChecked()
						|| Mod_Init.bItemSearch != tglItemSearch.isChecked()
						|| Mod_Init.bCheckwifi != tglWifi.isChecked()
						|| Mod_Init.iFixLayout != spinnerVersion
								.getSelectedItemPosition()
						|| Mod_Init.bDoubleTable != tglDoubleTableMode
								.isChecked()
						|| Mod_Init.bItemPriceLeftUp != tglitempriceLocation
						.isChecked();
				if (ischange) {
					Mod_Init.bSingleMode = tglConnect.isChecked();
					Mod_Init.bAiseki = tglAiseki.isChecked();
					Mod_Init.bItemSearch = tglItemSearch.isChecked();
					Mod_Init.iFixLayout = spinnerVersion
							.getSelectedItemPosition();
					Mod_Init.bCheckwifi = tglWifi.isChecked();
					Mod_Init.bDoubleTable = tglDoubleTableMode.isChecked();
					Mod_Init.bItemPriceLeftUp= tglitempriceLocation.isChecked();
					
					Xml_Local.WriteLocalXml("singleMode",
							Mod_Init.bSingleMode ? "1" : "0");
					Xml_Local.WriteLocalXml("ischeckwifi",
							Mod_Init.bCheckwifi ? "1" : "0");
					Xml_Local.WriteLocalXml("isAiseki",
							Mod_Init.bAiseki ? "1" : "0");
					Xml_Local.WriteLocalXml("isItemSearch",
							Mod_Init.bItemSearch ? "1" : "0");
					Xml_Local.WriteLocalXml("fixLayout",
							Mod_Common.ToString(Mod_Init.iFixLayout));
					// Double-table mode applies only to layout 4, so any other layout stores it as
					// off even if the hidden toggle is still checked.
					if (Mod_Init.iFixLayout != 4) {
						Mod_Init.bDoubleTable = false;
					}
					Xml_Local.WriteLocalXml("isDoubleTable",
							Mod_Init.bDoubleTable ? "1" : "0");
					Xml_Local.WriteLocalXml("isItemPriceLeftUp",
							Mod_Init.bItemPriceLeftUp?"1":"0");
				}

				// The terminal ID is saved whether or not any flag changed.
				Mod_Init.g_StrTerID = edtTerID.getText().toString();
				Xml_Local.WriteLocalXml("TerID", Mod_Init.g_StrTerID);

				UnloadMe();
				Mod_Common.launchAndroidSettings(Mod_Init.g_FormMain);
				Mod_Common.Exit();
			}

		});
		this.btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				UnloadMe();
			}
		});
	}
	
	private void UnloadMe() {
		finish();
	}

	public class OnSpinnerListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Keeps the double-table toggle visible only for layout 4, as onCreate does.
			if (position==4) {
				tglDoubleTableMode.setVisibility(View.VISIBLE);
			} else {
				tglDoubleTableMode.setVisibility(View.GONE);
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}
}
