/*
 * Shows the stage list layout and opens one of five stage screens, Stage1 to Stage5, when its
 * image button is tapped. onCreate finds the five buttons and registers the activity itself as
 * their click listener, so every tap arrives in onClick, which picks the stage by view id. Each
 * stage is started on top of this screen, which is not finished.
 */
package com.sylaro.memorypowericrease;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class StageList extends Activity implements View.OnClickListener
{
    ImageButton stage1Button;
    ImageButton stage2Button;
    ImageButton stage3Button;
    ImageButton stage4Button;
    ImageButton stage5Button;

    @Override
    public void onClick(View view)
    {
        // Only the five stage images are registered with this listener; any other id matches no
        // case and does nothing.
        switch (view.getId())
        {
            case R.id.imagestage1:
                startActivity(new Intent(this.getApplicationContext(), Stage1.class));
                break;
            case R.id.imagestage2:
                startActivity(new Intent(this.getApplicationContext(), Stage2.class));
                break;
            case R.id.imagestage3:
                startActivity(new Intent(this.getApplicationContext(), Stage3.class));
                break;
            case R.id.imagestage4:
                startActivity(new Intent(this.getApplicationContext(), Stage4.class));
                break;
            case R.id.imagestage5:
                startActivity(new Intent(this.getApplicationContext(), Stage5.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stagelist);
        // setContentView must come first so that findViewById can find these buttons in the
        // stagelist layout.
        this.stage1Button = ((ImageButton) findViewById(R.id.imagestage1));
        this.stage2Button = ((ImageButton) findViewById(R.id.imagestage2));
        this.stage3Button = ((ImageButton) findViewById(R.id.imagestage3));
        this.stage4Button = ((ImageButton) findViewById(R.id.imagestage4));
        this.stage5Button = ((ImageButton) findViewById(R.id.imagestage5));

        this.stage1Button.setOnClickListener(this);
        this.stage2Button.setOnClickListener(this);
        this.stage3Button.setOnClickListener(this);
        this.stage4Button.setOnClickListener(this);
        this.stage5Button.setOnClickListener(this);
    }
}
