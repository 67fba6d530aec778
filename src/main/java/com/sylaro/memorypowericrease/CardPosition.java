/*
 * Holds a revealed card's button plus the two board indices used to read its value.
 */
package com.sylaro.memorypowericrease;

import android.widget.ImageButton;

public class CardPosition
{
    public int column;
    public ImageButton button;
    public int row;

    public CardPosition(ImageButton button, int row, int column)
    {
        this.row = row;
        this.column = column;
        this.button = button;
    }
}
