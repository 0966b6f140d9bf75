/*
 * Replacement for MaterialScrollBar's INameableAdapter (the library is not served for this support
 * library generation): an adapter that names the letter an AlphabetIndicator shows for an item.
 */
package com.turingtechnologies.materialscrollbar;

public interface INameableAdapter {
    Character getCharacterForElement(int element);
}
