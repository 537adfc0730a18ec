/*
 * Screen for editing a mix's name and noise volumes and saving it. An existing mix is loaded by
 * id; otherwise the repository supplies a new one, which is filled from the noise indexes and
 * volumes in the arguments. loadMix reads in a background task and then fills the sliders and name
 * field. Saving copies the slider values and name into the inherited mix, writes it in the
 * background, tells the player callback whether it was new and clears the back stack. The name is
 * held to 64 characters.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lordavia.ad.AdBanner;
import com.lordavia.ad.AdBannerFactory;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.musictracker.data.DataManager;
import com.lordavia.musictracker.dblib.MixNoise;
import com.lordavia.musictracker.dblib.Noise;
import com.lordavia.musictracker.slider.SliderItem;
import com.lordavia.musictracker.util.AsyncExecutor;
import com.lordavia.musictracker.util.KeyboardUtils;
import com.lordavia.whitenoise.R;

import java.util.ArrayList;
import java.util.List;

public class VolumeChangeFragment extends BaseVolumeChangeFragment {
    private EditText editText;
    private Button saveButton;
    /**
     * A value of -1 means a new mix; it decides both the repository call in loadMix and the isNew
     * flag reported after saving.
     */
    protected long mixId;

    /**
     * Text captured before each edit, checked against the 64-character limit after it.
     */
    private CharSequence lastText;
    private int selectionStart;
    private int selectionEnd;

    /**
     * A single reused toast, so repeated warnings replace the visible message instead of queuing.
     */
    private Toast toast = null;

    /**
     * The volumes are optional; without them each noise gets 0.5. If given, the list has to be at
     * least as long as noiseIndexes, because onPostExecute reads volumes[i] for every index.
     */
    public static Fragment newInstance(ArrayList<Integer> noiseIndexes, ArrayList<Float> noiseVolumns) {
        Bundle args = new Bundle();
        args.putIntegerArrayList("noise_indexes", noiseIndexes);
        if (noiseVolumns != null){
            // Bundle stores primitive arrays, so the boxed volumes are unboxed into a float array.
            float[] volumes = new float[noiseVolumns.size()];
            for (int i = 0; i < noiseVolumns.size(); i++) {
                volumes[i] = noiseVolumns.get(i).floatValue();
            }
            args.putFloatArray("noise_volumns", volumes);
        }

        Fragment fragment = new VolumeChangeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the id is stored; the mix and its noises are read from the repository in loadMix.
     */
    public static Fragment newInstance(long mixId) {
        Bundle args = new Bundle();
        args.putLong("mix_id", mixId);

        Fragment fragment = new VolumeChangeFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        showFloatAd();
        editText = findView(R.id.edit_text);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastText = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = editText.getSelectionStart();
                selectionEnd = editText.getSelectionEnd();
                // When the text is over 64 characters, one character before the cursor is deleted
                // and the text is set again, with the cursor put where the deleted text began.
                if (lastText.length() > 64) {
                    showToast("最多输入64个字符，您输入超了");
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart - 1;
                    editText.setText(s);
                    editText.setSelection(tempSelection);
                }
            }
        });
        saveButton = findView(R.id.btn_next);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(R.string.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMix();
            }
        });

        // The list-based factory stores no id, so it falls back to -1, which means a new mix.
        mixId = getArguments().getLong("mix_id", -1);
        // load mix
        loadMix();
    }

    private void loadMix(){
        // doInBackground only touches the repository and the mix; views are updated in
        // onPostExecute on the main thread.
        AsyncExecutor.execute(new AsyncTask<Object, Object, Boolean>() {

            @Override
            protected Boolean doInBackground(Object... objects) {
                if (mixId == -1) {
                    mix = getRepository().getNewMix();
                }else{
                    mix = getRepository().getMix(mixId);
                    List<MixNoise> noises = getRepository().getMixNoises(mixId);
                    mix.setNoises(noises);
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // The task can finish after the fragment has left its activity, and the result is
                // then dropped.
                if (!isAdded())
                    return;


                // Only a mix that came back without noises is filled from the arguments. Example:
                // indexes [3, 7] with no volumes give MixNoise(3, 0.5) and MixNoise(7, 0.5).
                if (mix.getNoises() == null) {
                    // Init from provided values from bundle
                    if (getArguments().containsKey("noise_indexes")) {
                        ArrayList<Integer> indexes = getArguments().getIntegerArrayList("noise_indexes");
                        float[] volumes = getArguments().getFloatArray("noise_volumns");
                        if (indexes != null) {
                            List<MixNoise> givenNoises = new ArrayList<>();
                            for (int i = 0; i < indexes.size(); i++) {
                                Integer index = indexes.get(i);
                                float vol = 0.5f;
                                if (volumes != null) {
                                    vol = volumes[i];
                                }
                                givenNoises.add(new MixNoise(index, vol));
                            }
                            mix.setNoises(givenNoises);
                        }
                    } else if (getArguments().containsKey("noise_string")) {
                        String noiseSource = getArguments().getString("noise_string");
                        List<MixNoise> noiseIndexes = DataManager.getInstance().parseMixNoises(getContext(), noiseSource);
                        List<MixNoise> mixNoises = new ArrayList<>();
                        for (MixNoise mixNoise : noiseIndexes) {
                            mixNoises.add(mixNoise);
                        }
                        mix.setNoises(mixNoises);
                    }
                }

                updateSliderEntities(mix.getNoises());
                // An unnamed mix shows the joined noise names as a hint, which applyEditsToMix
                // uses as the name when the field is left empty.
                if (TextUtils.isEmpty(mix.getName())) {
                    editText.setHint(buildNoiseNames());
                } else {
                    editText.setText(mix.getName());
                }
            }
        } );

    }

    private void saveMix() {
        // save mix
        applyEditsToMix();

        AsyncExecutor.execute(new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... objects) {
                getRepository().saveMix(mix, mix.getNoises());
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                if (!isAdded())
                    return;

                // mixId stays -1 for a mix that was new when the screen opened, so the callback is
                // told it was created. The back stack is then cleared to leave this screen.
                getPlayerCallback().onMixStateChanged(mix, mixId == -1);
                getPlayerCallback().clearBackStack();
            }
        });
    }

    private void applyEditsToMix() {
        // For the new mix, its name may be empty.
        String mixName = editText.getText().toString();
        if (TextUtils.isEmpty(mixName)) {
            mixName = editText.getHint().toString();
        }

        // Recover new volume of each noise.
        List<MixNoise> newMN = new ArrayList<>();
        // updateSliderEntities leaves out unknown noises, so only known noises take the next
        // slider's value; an unknown one keeps its volume.
        int slider = 0;
        for (int i = 0; i < mix.getNoises().size(); i++) {
            MixNoise mn = mix.getNoises().get(i);
            float volume = mn.getVolume();
            if (DataManager.getInstance().getNoise(getContext(), mn.getIndex()) != null) {
                // Example: with noises A, B, C where B is unknown, A and C take sliders 0 and 1,
                // and B keeps its stored volume.
                volume = volumeSlider.getEntity(slider++).getValue();
            }
            newMN.add(new MixNoise(mn.getIndex(), volume));
        }

        mix.setNoises(newMN);
        // The text and the hint can both be empty, for example before loadMix has set a hint; the
        // name is then built from the noises directly.
        if (TextUtils.isEmpty(mixName)) {
            mixName = buildNoiseNames();
        }
        mix.setName(mixName);
    }

    // Joins the names of the mix's noises with spaces.
    private String buildNoiseNames() {
        // first counts the names found so far, so a space goes before every name but the first.
        StringBuilder builder = new StringBuilder();
        int first = 0;
        for (MixNoise noise : mix.getNoises()) {
            Noise _noise = DataManager.getInstance().getNoise(getContext(), noise.getIndex());
            if (_noise != null) {
                if (first > 0) {
                    builder.append(" ");
                }
                builder.append(_noise.getName());
                first++;
            }
        }
        return builder.toString();
    }

    /**
     * Unknown noises get no slider, which is the order applyEditsToMix relies on; a null list
     * leaves the slider as it was.
     */
    private void updateSliderEntities(List<MixNoise> noises) {
        if (noises != null) {
            List<SliderItem> entities = new ArrayList<>();
            for (MixNoise noise : noises) {
                Noise _noise = DataManager.getInstance().getNoise(getContext(), noise.getIndex());
                if (_noise != null) {
                    entities.add(new SliderItem(_noise.getName(), _noise.getArtwork(), noise.getIndex(), noise.getVolume()));
                }
            }
            volumeSlider.setEntities(entities);
        }
    }

    /**
     * The container is made visible only when a float_button strategy exists and says to show;
     * otherwise its layout visibility is left alone.
     */
    private void showFloatAd(){
        ViewGroup adFloatSave = findView(R.id.ad_float_save);
        AdStrategy strategy = AdManager.getInstance().getStrategyForPosition("float_button");
        if (strategy != null && strategy.isShow()) {
            adFloatSave.setVisibility(View.VISIBLE);
            AdBanner adHolder = AdBannerFactory.create(strategy);
            adHolder.showInto(adFloatSave);
        }
    }

    /**
     * After the base class handles the change, an empty name field gets a freshly built hint so it
     * matches the current noises.
     */
    @Override
    public void onVolumeSet(int index, float volume) {
        super.onVolumeSet(index, volume);
        if (TextUtils.isEmpty(editText.getText())) {
            editText.setHint(buildNoiseNames());
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_volume_change;
    }

    @Override
    protected int getStatusBarColorRes() {
        return R.color.colorPrimaryDark;
    }

    @Override
    public void onDestroy() {
        // Hides the soft keyboard the name field may have opened before the fragment goes away.
        KeyboardUtils.hideKeyboard(getContext(), editText);
        super.onDestroy();
    }

    private void showToast(String str) {
        if (toast == null) {
            toast = Toast.makeText(getContext(), str, Toast.LENGTH_SHORT);
        } else {
            toast.setText(str);
        }
        toast.show();
    }

}
