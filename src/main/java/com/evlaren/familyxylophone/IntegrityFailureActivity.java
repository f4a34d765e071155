/*
 * Shows a screen inflated from its layout binding and finishes when its close handler runs; it has
 * no other behaviour.
 */
package com.evlaren.familyxylophone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.evlaren.familyxylophone.l.IntegrityFailBinding;

public class IntegrityFailureActivity extends Activity {

    private IntegrityFailBinding binding;

    public void integrityCloseOnClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Layout parts
        binding =  IntegrityFailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
    }


}
