/*
 * New-game setup dialog: it builds its layout from a config panel and fills the board size, komi,
 * handicap and rules boxes from the inherited profile. On confirmation it copies the choices back
 * into that profile. createComponents and populateBoxes override SetupPanel methods, and
 * populateBoxes needs the boxes that createComponents fetched. The handicap box is kept in step
 * with the board size box, offering four values on the first size. applyProfile writes the profile
 * and then hands it to the callback given at construction.
 */
package qnext.external.services.games.go.board.setup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

import qnext.external.services.games.go.client.ui.GoConfigOkListener;
import qnext.external.services.games.go.client.ui.GoConfigPanel;
import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.games.go.common.support.ProfileListener;
import qnext.external.services.games.go.dialog.base.SetupPanel;
import qnext.services.api.SkinAPI;

public class GoNewGamePanel extends SetupPanel implements GoNewGameListener {


    private GoConfigOkListener settingsPanel;
    protected GoConfigPanel layoutBuilder;
    /**
     * Receives the updated profile from applyProfile.
     */
    private ProfileListener completionListener;

    public GoNewGamePanel(JFrame parent, SkinAPI skinApi, ProfileListener callback) {
        super(parent, skinApi);
        this.completionListener = callback;
    }


    /**
     * The inherited frame and action listener are added to the config panel's builder before
     * build; the four boxes exist only after build, so they are fetched last. Any exception is
     * printed and swallowed, leaving the boxes unset.
     */
    @Override
    protected void createComponents() {
        try {
            layoutBuilder = new GoConfigPanel();
            layoutBuilder.getBuilder().add(frame);
            layoutBuilder.getBuilder().add(actionListener);
            // The inherited builder field is pointed at the config panel's builder, so the OK
            // listener is added to the same layout.
            builder = layoutBuilder.getBuilder();

            settingsPanel = new GoConfigOkListener();
            settingsPanel.setPanel(this);
            builder.add(settingsPanel);

            layoutBuilder.build();

            boardSizeBox = layoutBuilder.getBoardSizeBox();
            komiBox = layoutBuilder.getKomiBox();
            handicapBox = layoutBuilder.getHandicapBox();
            rulesBox = layoutBuilder.getRulesBox();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Board size and komi are selected by exact match against the profile; with no match a box
     * keeps its default selection. The size change listener is added only after the initial
     * selections.
     */
    @Override
    protected void populateBoxes() {
        try {

            for (int i = 0; i < Profile.BOARD_SIZES.length; i++) {
                boardSizeBox.addItem("" + Profile.BOARD_SIZES[i] + "x" + Profile.BOARD_SIZES[i]);
            }
            for (int i = 0; i < Profile.BOARD_SIZES.length; i++) {
                if (profile.getBoardSize() == Profile.BOARD_SIZES[i]) {
                    boardSizeBox.setSelectedIndex(i);
                }
            }

            for (int i = 0; i < Profile.KOMI_VALUES.length; i++) {
                komiBox.addItem("" + Profile.KOMI_VALUES[i]);
            }
            for (int i = 0; i < Profile.KOMI_VALUES.length; i++) {
                // Komi is compared with ==, so only a value equal to one in KOMI_VALUES selects an
                // entry.
                if (profile.getKomi() == Profile.KOMI_VALUES[i]) {
                    komiBox.setSelectedIndex(i);
                }
            }

            // the first board size offers only the first four handicap values
            int handicapsNum = (boardSizeBox.getSelectedIndex() == 0) ? 4 : Profile.HANDICAPS.length;
            for (int i = 0; i < handicapsNum; i++) {
                handicapBox.addItem("" + Profile.HANDICAPS[i]);
            }
            // Example: handicap 6 with the first board size finds no entry among the four offered,
            // so no handicap is selected; values outside 0 to 9 are skipped.
            if (profile.getHandicap() >= 0 && profile.getHandicap() <= 9) {
                for (int i = 0; i < handicapsNum; i++) {
                    if (profile.getHandicap() == Profile.HANDICAPS[i]) {
                        handicapBox.setSelectedIndex(i);
                    }
                }
            }

            for (int i = 0; i < rulesNames.length; i++) {
                rulesBox.addItem(rulesNames[i]);
            }
            // Rules 1 selects the first entry and 2 the second; other values leave the default.
            if (profile.getRules() == 1) {
                rulesBox.setSelectedIndex(0);
            }
            if (profile.getRules() == 2) {
                rulesBox.setSelectedIndex(1);
            }

            // keep the handicap choices in line with the chosen board size
            boardSizeBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Example: moving from the first size to another grows the list from 4 to all
                    // handicaps and restores the selection. Moving back removes entries from the
                    // end down to index 4 and keeps the selection only if it was below 4.
                    int handicapsNum = (boardSizeBox.getSelectedIndex() == 0) ? 4 : Profile.HANDICAPS.length;

                    int select = handicapBox.getSelectedIndex();

                    if (handicapsNum > handicapBox.getItemCount()) {
                        for (int i = handicapBox.getItemCount(); i < handicapsNum; i++) {
                            handicapBox.addItem("" + Profile.HANDICAPS[i]);
                        }
                        handicapBox.setSelectedIndex(select);
                    } else if (handicapsNum < handicapBox.getItemCount()) {
                        for (int i = handicapBox.getItemCount() - 1; i > (handicapsNum - 1); i--) {
                            handicapBox.removeItemAt(i);
                        }
                        if (select < handicapsNum) {
                            handicapBox.setSelectedIndex(select);
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads each box through the inherited getters, writes them into the profile object in place,
     * then passes it to the completion listener.
     */
    public void applyProfile() {
        profile.setBoardSize(getBoardSize());
        profile.setHandicap(getHandicap());
        profile.setKomi(getKomi());
        profile.setRules(getRules());

        completionListener.updateProfile(profile);
    }

}
