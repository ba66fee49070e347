/*
 * Edits one supply of an event, either a blank new entry or an existing one whose values arrive as
 * intent extras from the supply list. onCreate reads the extras and fills the form, and onClick
 * writes or removes the row through SQLQueries. Saving, cancelling, deleting and the back key all
 * start the list screen with FLAG_ACTIVITY_CLEAR_TOP, so the list is rebuilt from the database.
 * eventName and eventId are carried back so the list reloads the same event's supplies.
 */
package com.aldavio.kevinschwall.eventive.supplies;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldavio.kevinschwall.eventive.R;
import com.aldavio.kevinschwall.eventive.sqlite.SQLQueries;

public class SingleSupply extends Activity implements View.OnClickListener {

    /**
     * Hold the form's values between onCreate and onClick; for a new supply sId stays 0, and the
     * supply fields are set only when Done is pressed.
     */
    String eventName, supplyName;
    int eventId, sId, quantity;
    String supplier;
    /**
     * Set from the isNew extra; it is passed to addOrUpdateSupply together with sId, and it
     * decides what the second button does.
     */
    boolean isNew = false;
    final int DIALOG_SUPPLIER_ID = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supply);

        Button doneButton = (Button) findViewById(R.id.supplyDoneButton);
        doneButton.setOnClickListener(this);

        Button deleteButton = (Button) findViewById(R.id.supplyDeleteButton);
        deleteButton.setOnClickListener(this);

        Intent ssIntent = getIntent();

        eventName = ssIntent.getStringExtra("eventName");
        // A missing eventID extra yields 0, which is then passed on to the database and the list
        // screen.
        eventId = ssIntent.getIntExtra("eventID", 0);

        // For a new supply the second button becomes Cancel and the form stays empty; otherwise
        // the extras fill the three fields.
        if(ssIntent.getBooleanExtra("isNew", false)){
            deleteButton.setText("Cancel");
            isNew=true;
        }
        else //editing an existing supply
        {
            sId = ssIntent.getIntExtra("supplyId", 0);
            supplyName = ssIntent.getStringExtra("supplyName");
            quantity = ssIntent.getIntExtra("quantity", 0);
            supplier = ssIntent.getStringExtra("supplier");

            EditText nameField = (EditText) findViewById(R.id.supplyName);
            nameField.setText(supplyName);

            EditText amountField = (EditText) findViewById(R.id.supplyAmount);
            // Appending an empty string turns the int into text, since setText with an int would
            // be read as a string resource id.
            amountField.setText(quantity + "");

            TextView supplierField = (TextView) findViewById(R.id.supplierName);
            supplierField.setText(supplier);
        }
    }

    public void onClick(View v){

        switch(v.getId()){
            case R.id.supplyDoneButton:

                //Save it yo
                final EditText nameField = (EditText) findViewById(R.id.supplyName);
                supplyName = nameField.getText().toString();
                final EditText amountField = (EditText) findViewById(R.id.supplyAmount);
                // A blank amount field counts as one, so a supply saved without a quantity is
                // stored with quantity 1.
                if(amountField.getText().toString().equals("")){
                    quantity = 1;
                }
                else{
                    quantity = Integer.parseInt(amountField.getText().toString());
                }
                TextView supplierField = (TextView) findViewById(R.id.supplierName);
                supplier = supplierField.getText().toString();

                SQLQueries db = new SQLQueries(getApplicationContext());
                // isNew and sId travel together, so this one call serves both the add path and the
                // edit path.
                db.addOrUpdateSupply(eventId, supplyName, supplier, quantity, isNew, sId);

                // A new Supply activity is started in place of the list below, so its onCreate
                // reloads the list with this change in it.
                Intent supIntent = new Intent(getApplicationContext(), Supply.class);
                supIntent.putExtra("eventName", eventName);
                supIntent.putExtra("eventID", eventId);
                supIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(supIntent);

                break;
            case R.id.supplyDeleteButton:

                // Cancel on a new supply writes nothing and only returns to the list; on an
                // existing supply the row with sId is removed first, then the list is reopened the
                // same way.
                if(isNew){
                    Intent listIntent = new Intent(getApplicationContext(), Supply.class);
                    listIntent.putExtra("eventName", eventName);
                    listIntent.putExtra("eventID", eventId);
                    listIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(listIntent);
                }
                else{
                    SQLQueries db2 = new SQLQueries(getApplicationContext());
                    db2.removeSupply(sId);

                    Intent listIntent = new Intent(getApplicationContext(), Supply.class);
                    listIntent.putExtra("eventName", eventName);
                    listIntent.putExtra("eventID", eventId);
                    listIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(listIntent);
                }
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts the list instead of finishing, so the list is rebuilt even after an unsaved
        // visit; returning true stops the default back handling.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            Intent supIntent = new Intent(getApplicationContext(), Supply.class);
            supIntent.putExtra("eventName", eventName);
            supIntent.putExtra("eventID", eventId);
            supIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(supIntent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
