/*
 * Shows a scrolling row of letters and, below it, the countries for the selected letter, and lets
 * the keys move through both. letterIndex picks one of the 26 groups in countryGroups, which line
 * up with alphabet by position, and countryIndex picks an entry within that group. Every group
 * ends with "other", so none is empty. paint draws from the two indices and handleKey changes
 * them, resetting countryIndex whenever the letter changes so it stays inside the new group.
 * Confirming writes the entry to the midlet's playerCountry and switches the display to
 * returnScreen.
 */
package game;

import assets.GameAssets;

import javax.microedition.lcdui.Graphics;

final class CountryPicker {
    /**
     * Index into both alphabet and countryGroups; handleKey keeps it within 0 to 25.
     */
    private int letterIndex;
    
    /**
     * Index into countryGroups[letterIndex], kept within that group's length.
     */
    private int countryIndex;
    
    private String[][] countryGroups;
    
    private String[] alphabet;
    
    private final GameScreen gameScreen;
    
    CountryPicker(GameScreen gameScreen) {
        this.gameScreen = gameScreen;
        this.letterIndex = 0;
        this.countryIndex = 0;
        this.alphabet = new String[] { 
                "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", 
                "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", 
                "u", "v", "w", "x", "y", "z" };
        this.countryGroups = new String[][] { 
                { "Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other" }, 
                { "Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other" }, 
                { "Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other" }, 
                { "Denmark", "other" }, 
                { "Ecuador", "Egypt", "Estonia", "Ethiopia", "other" }, 
                { "Finland", "France", "other" }, 
                { "Germany", "Ghana", "Greece", "other" }, 
                { "Hong Kong", "Hungary", "other" }, 
                { "India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other" }, 
                { "Jamaica", "Japan", "Jordan", "other" }, 
                { "Kazakhstan", "Kenya", "Kuwait", "other" }, 
                { "Latvia", "Lebanon", "Libya", "Lithuania", "other" }, 
                { "Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other" }, 
                { "Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other" }, 
                { "Oman", "other" }, 
                { "Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other"}, 
                { "Qatar", "other" }, 
                { "Romania", "Russia", "other" }, 
                { "Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland", "Syria", "other" },
                { "Taiwan", "Tanzania", "Thailand", "Turkey", "other" }, 
                { "Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other" }, 
                { "Venezuela", "Vietnam", "other" }, { "other" }, { "other" }, { "Yemen", "other" }, 
                { "Zambia", "Zimbabwe", "other" } };
    }
    
    /**
     * Letter slot i is drawn at x = 6 + 8i + 4 = 10 + 8i, so slot 13, the last one, sits at x =
     * 114.
     */
    final void paint(Graphics graphics) {
        TextRenderer.drawText(graphics, "select your country", GameAssets.screenWidth / 2, 5, GameAssets.whiteFontImage);
        // At most 14 letters fit; the row scrolls once the selection passes the 14th.
        for (int i = 0; i < 14; i++) {
            if (this.letterIndex < 14) {
                if (i == this.letterIndex) {
                    TextRenderer.drawText(graphics, this.alphabet[i], 6 + (i << 3) + 4, 14, this.gameScreen.gameAssets.blackFontImage);
                    continue;
                } 
                TextRenderer.drawText(graphics, this.alphabet[i], 6 + (i << 3) + 4, 14, GameAssets.whiteFontImage);
                continue;
            } 
            // Once the selection passes the 14th letter, the row shows alphabet[letterIndex - 13]
            // through alphabet[letterIndex], with the selected letter pinned in the last slot.
            // Example: letterIndex 20 shows h through u, with u in slot 13. At letterIndex 25 the
            // window is 12 to 25, still inside the array.
            if (i == 13) {
                TextRenderer.drawText(graphics, this.alphabet[i + (this.letterIndex - 13)], 6 + (i << 3) + 4, 
                        14, this.gameScreen.gameAssets.blackFontImage);
            } else {
                TextRenderer.drawText(graphics, this.alphabet[i + (this.letterIndex - 13)], 6 + (i << 3) + 4, 
                        14, GameAssets.whiteFontImage);
            } 
        } 
        // Entry j is drawn centred at y = 22 + 7j, since the constant terms sum to 22. The
        // twelve-entry S group therefore reaches y = 99.
        for (int j = 0; j < this.countryGroups[this.letterIndex].length; j++) {
            if (j == this.countryIndex) {
                TextRenderer.drawText(graphics, this.countryGroups[this.letterIndex][j], GameAssets.screenWidth / 2, 18 + j * 7 + 50 + 2 - 15 - 33, 
                        this.gameScreen.gameAssets.blackFontImage);
                continue;
            } 
            TextRenderer.drawText(graphics, this.countryGroups[this.letterIndex][j], GameAssets.screenWidth / 2, 18 + j * 7 + 50 + 2 - 15 - 33, 
                    GameAssets.whiteFontImage);
        } 
    }
    
    final void handleKey(int keyEvent) {
        if (keyEvent == this.gameScreen.gameAssets.num4Key || keyEvent == this.gameScreen.gameAssets.leftKey) {
            // Left wraps from a to z (0 + 25), and right wraps from z back to a.
            this.letterIndex = (this.letterIndex <= 0) ? (this.letterIndex + 25) : 
                (this.letterIndex - 1);
            // Reset so countryIndex cannot point past the end of a shorter group, for example the
            // tenth entry of B after moving to the two-entry D.
            this.countryIndex = 0;
        } else {
            if (keyEvent == this.gameScreen.gameAssets.num6Key || keyEvent == this.gameScreen.gameAssets.rightKey) {
                this.letterIndex = (this.letterIndex >= 25) ? 0 : (this.letterIndex + 1);
                this.countryIndex = 0;
                return;
            } 
            if (keyEvent == this.gameScreen.gameAssets.num2Key || keyEvent == this.gameScreen.gameAssets.upKey) {
                // Up from the first entry wraps to the last, at index length - 1. In the two-entry
                // D group, 0 becomes 1.
                this.countryIndex = (this.countryIndex <= 0) ? (this.countryIndex + (this.countryGroups[this.letterIndex]).length - 1) : 
                    (this.countryIndex - 1);
            } else if (keyEvent == this.gameScreen.gameAssets.num8Key || keyEvent == this.gameScreen.gameAssets.downKey) {
                // Down from the last entry wraps back to index 0.
                this.countryIndex = (this.countryIndex >= (this.countryGroups[this.letterIndex]).length - 1) ? 0 : (
                    this.countryIndex + 1);
            } else if (keyEvent == this.gameScreen.gameAssets.num5Key || keyEvent == this.gameScreen.gameAssets.fireKey) {
                // Confirming stores the chosen entry in the midlet's playerCountry and returns to
                // returnScreen.
                this.gameScreen.midlet.playerCountry = this.countryGroups[this.letterIndex][this.countryIndex];
                this.gameScreen.midlet.display.setCurrent(this.gameScreen.returnScreen);
            } 
            return;
        } 
    }
}
