/*
 * Activity that shows the av_debug layout and sends each tap on its button to the private press()
 * method.
 */
package com.braretor.store.debug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.braretor.store.R;

public class DebugAV extends AppCompatActivity
{

    private Button mBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.av_debug);

        // Runs after setContentView; called any earlier, findViewById would return null because no
        // layout is attached yet.
        mBtn = findViewById(R.id.avDebug_btn_press);

        mBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                press();
            }
        });
    }

    private void press(){

    }

}
