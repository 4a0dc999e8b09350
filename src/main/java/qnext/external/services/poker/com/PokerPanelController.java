/*
 * Turns mouse activity on the poker table view into icon changes and outgoing game messages.
 * installListeners attaches anonymous MouseAdapters to the tabs, seat images, scroll bar, toggle
 * buttons and bet controls, and each adapter forwards to a handler method here. The handlers read
 * and flip state held on the PokerPanel (game) and its gameState, and swap icons from the
 * TableView's icon arrays (panel). For actions they send a text message of the form
 * Prefix_field,field through game.broadcast. Many handlers identify their control by parsing its
 * component name, so those names must be set before events arrive.
 */
package qnext.external.services.poker.com;

import com.zalrelix.skin.InstanceImage;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.ref.WeakReference;
import java.util.StringTokenizer;

import javax.swing.JScrollBar;

import qnext.external.services.poker.PokerPanel;

public class PokerPanelController
{
    /**
     * Holds gameState, the toggle flags muted and hidden, and the broadcast method used for every
     * outgoing message.
     */
    PokerPanel game;
    /**
     * Supplies the components and icon arrays whose images the handlers swap.
     */
    TableView panel;

    public PokerPanelController(PokerPanel panel, TableView info)
    {
        // The PokerPanel argument is stored as game and the TableView argument as panel.
        this.game = panel;
        this.panel = info;
    }

    public void toggleAutoBlind()
    {
        // Only the icon follows the flag here, and unlike toggleAutoMuck nothing is broadcast.
        // Slot 2 shows on, slot 0 shows off, and slot 1 is the hover image set by
        // onAutoBlindEntered.
        game.muted = !game.muted;
        if (game.muted)
        {
            panel.autoBlindButton.setIcon(panel.autoBlindIcons[2]);
        }
        else
        {
            panel.autoBlindButton.setIcon(panel.autoBlindIcons[0]);
        }
    }

    boolean isActionAllowed()
    {
        // Seat clicks and hovers are blocked while phase is 13 or 14, or while state is 5. Every
        // other combination allows them.
        if
            (
                game.gameState.phase == 13
                ||
                game.gameState.phase == 14
                ||
                game.gameState.state == 5
            )
        {
            return false;
        }
        return true;
    }

    void onSeatClick(MouseEvent e)
    {
        // Right-button clicks are ignored, and other buttons advance the frame.
        if (e.getButton() == MouseEvent.BUTTON3)
        {
            return;
        }
        if (!isActionAllowed())
        {
            return;
        }
        int seat = getSeatIndex(e);
        if (seat < 0)
        {
            return;
        }
        // Seats whose active flag is false do not react. The parsed seat must be a valid index
        // into seats.
        if (!game.gameState.table.seats[seat].active)
        {
            return;
        }
        // roundIndex cycles through frames 0 to 5: from 5 it becomes 6 and wraps to 0.
        // refreshCardBacks then redraws the card backs with the new frame.
        game.gameState.roundIndex++;
        if (game.gameState.roundIndex >= 6)
        {
            game.gameState.roundIndex = 0;
        }
        panel.refreshCardBacks();
    }

    void onSeatEntered(MouseEvent e)
    {
        if (!isActionAllowed())
        {
            return;
        }

        int seat = getSeatIndex(e);
        if (seat < 0)
        {
            return;
        }

        if (!game.gameState.table.seats[seat].active)
        {
            return;
        }
        // Hovering previews the frame a click would select, wrapped the same way, so roundIndex 5
        // shows frame 0. onSeatExited puts back frame roundIndex.
        int frameIndex = game.gameState.roundIndex + 1;
        if (frameIndex >= 6)
        {
            frameIndex = 0;
        }
        ((InstanceImage) (e.getComponent())).setIcon(panel.bigCardBackIcons[frameIndex]);
    }

    int getSeatIndex(MouseEvent e)
    {
        // The seat number is the fifth comma-separated field of the component name, so a,b,c,d,3
        // yields 3. A null name gives -1. A name with fewer than five fields makes nextToken
        // throw, and a non-numeric fifth field makes Integer.valueOf throw.
        String name = ((InstanceImage) (e.getComponent())).getName();
        if (name == null)
        {
            return -1;
        }
        StringTokenizer st = new StringTokenizer(name, ",");
        WeakReference<StringTokenizer> holdSt = new WeakReference<StringTokenizer>(st);
        st.nextToken();
        st.nextToken();
        st.nextToken();
        st.nextToken();
        String act = st.nextToken();
        int seat = Integer.valueOf(act);

        return seat;
    }

    void onSeatExited(MouseEvent e)
    {
        if (!isActionAllowed())
        {
            return;
        }

        int seat = getSeatIndex(e);
        if (seat < 0)
        {
            return;
        }

        if (!game.gameState.table.seats[seat].active)
        {
            return;
        }

        ((InstanceImage) (e.getComponent())).setIcon(panel.bigCardBackIcons[game.gameState.roundIndex]);
    }

    void onSoundEntered(MouseEvent e)
    {
        // The hover image depends on the sound state: slot 1 when enabled and slot 3 when
        // disabled. onSoundExited restores slot 0 or 2.
        if (game.gameState.sounds.isEnabled())
        {
            panel.soundButton.setIcon(panel.soundIcons[1]);
        }
        else
        {
            panel.soundButton.setIcon(panel.soundIcons[3]);
        }
    }

    void onSoundExited(MouseEvent e)
    {
        if (game.gameState.sounds.isEnabled())
        {
            panel.soundButton.setIcon(panel.soundIcons[0]);
        }
        else
        {
            panel.soundButton.setIcon(panel.soundIcons[2]);
        }
    }

    void onAutoBlindEntered(MouseEvent e)
    {
        ((InstanceImage) (e.getComponent())).setIcon(panel.autoBlindIcons[1]);
    }

    void onAutoBlindExited(MouseEvent e)
    {
        // Leaving restores the image for the current muted flag, matching what toggleAutoBlind
        // sets.
        if (game.muted)
        {
            ((InstanceImage) (e.getComponent())).setIcon(panel.autoBlindIcons[2]);
        }
        else
        {
            ((InstanceImage) (e.getComponent())).setIcon(panel.autoBlindIcons[0]);
        }
    }

    public void toggleAutoMuck()
    {
        // hidden drives this icon and is also sent in every PlayerSeatTake_ message.
        game.hidden = !game.hidden;

        if (game.hidden)
        {
            panel.autoMuckButton.setIcon(panel.autoMuckIcons[2]);
        }
        else
        {
            panel.autoMuckButton.setIcon(panel.autoMuckIcons[0]);
        }

        // broadcast the change
        String msg =
            "AutoMuck_" +
                Integer.toString(game.gameState.localSeat) + "," +
                Boolean.toString(game.hidden);
        // With localSeat 3 and the flag just turned on, this sends AutoMuck_3,true.
        game.broadcast(msg);
    }

    void onAutoMuckEntered(MouseEvent e)
    {
        ((InstanceImage) (e.getComponent())).setIcon(panel.autoMuckIcons[1]);
    }

    void onAutoMuckExited(MouseEvent e)
    {
        if (game.hidden)
        {
            ((InstanceImage) (e.getComponent())).setIcon(panel.autoMuckIcons[2]);
        }
        else
        {
            ((InstanceImage) (e.getComponent())).setIcon(panel.autoMuckIcons[0]);
        }
    }

    public void sendButtonAction(MouseEvent e)
    {
        // Disabled controls send nothing, and neither does a game state that is not uiReady.
        if (!e.getComponent().isEnabled())
        {
            return;
        }
        if (!game.gameState.uiReady)
        {
            return;
        }

        // The component name is an index into actionCodes and labelAmounts. The seat variable is
        // reused afterwards to hold the outgoing message.
        String seat = ((InstanceImage) (e.getComponent())).getName();
        int button = Integer.valueOf(seat);

        // Each listed code sends a fixed prefix followed by localSeat. Any code not listed falls
        // through to ButtonGame_.
        if (panel.actionCodes[button] == 14)
        {
            String msg = "WaitBB_" +
                Integer.toString(game.gameState.localSeat);
            seat = msg;
        }
        else if (panel.actionCodes[button] == 13)
        {
            String msg = "PayEntry_" +
                Integer.toString(game.gameState.localSeat);
            seat = msg;
        }
        else if (panel.actionCodes[button] == 10)
        {
            String msg = "GetChips_" +
                Integer.toString(game.gameState.localSeat);
            seat = msg;
        }
        else if (panel.actionCodes[button] == 12)
        {
            String msg = "ShowCard_" +
                Integer.toString(game.gameState.localSeat);
            seat = msg;
        }
        else if (panel.actionCodes[button] == 7)
        {
            String msg = "IAmBack_" +
                Integer.toString(game.gameState.localSeat);
            seat = msg;
        }
        else if (panel.actionCodes[button] == 9)
        {
            // Code 9 needs a non-negative local seat. Its message lists the seat, then the table
            // name, then the game title.
            if (game.gameState.localSeat >= 0)
            {
                // if the nickname or account is empty, do not attempt anything
                String nick = game.gameState.getGameTitle();
                String account = game.gameState.getTableName();
                if (nick.compareTo("") == 0 || account.compareTo("") == 0)
                {
                    return;
                }

                String msg = "AthotherSeat_" +
                    Integer.toString(game.gameState.localSeat) + "," +
                    account + "," +
                    nick;
                seat = msg;
            }
            else
            {
                return;
            }
        }
        else if (panel.actionCodes[button] == 8)
        {
            String msg = "ButtonOut_" +
                Integer.toString(game.gameState.localSeat);
            seat = msg;
        }
        else
        {
            // Sends the action code and its label amount, so localSeat 2, code 3 and amount 50
            // give ButtonGame_2,3,50.
            seat =
                "ButtonGame_" +
                Integer.toString(game.gameState.localSeat) + "," +
                Integer.toString(panel.actionCodes[button]) +
                "," +
                Integer.toString(panel.labelAmounts[button]);
        }

        // send 'seat' as the message string
        game.broadcast(seat);

        // These two steps run only after a message is sent; the early returns above skip both.
        panel.hideAmountBars();
        game.gameState.buttonsLocked = false;
    }

    /**
     * Wires every control on the panel. The seat grid spans 8 columns and gameState.seatCount rows,
     * so seatButtons must be at least that large.
     */
    void installListeners()
    {
        // Seat tool tips and bet controls are wired first, then the tabs, card grid, scroll bar,
        // toggles and seat-open images.
        installSeatListeners();
        installButtonListeners();

        panel.lobbyTab.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                selectLobbyMode();
            }

            public void mouseEntered(MouseEvent e)
            {
                highlightLobby(e);
            }

            public void mouseExited(MouseEvent e)
            {
                unhighlightLobby(e);
            }
        }
        );

        panel.tableTab.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                selectTableMode();
            }

            public void mouseEntered(MouseEvent e)
            {
                highlightTableMode(e);
            }

            public void mouseExited(MouseEvent e)
            {
                unhighlightTableMode(e);
            }
        }
        );

        // Handlers for the seat button images; a click cycles the avatar frame.

        for (int column = 0; column < 8; column++)
        {
            // seatCount is read at install time, so only the rows below its value at that moment
            // get listeners.
            for (int row = 0; row < game.gameState.seatCount; row++)
            {
                panel.cardBackImages[column][row].addMouseListener(new MouseAdapter()
                {
                    public void mouseClicked(MouseEvent e)
                    {
                        onSeatClick(e);
                    }

                    public void mouseEntered(MouseEvent e)
                    {
                        onSeatEntered(e);
                    }

                    public void mouseExited(MouseEvent e)
                    {
                        onSeatExited(e);
                    }
                }
                );
            }
        }

        // Set the userScrolled flag while the mouse is over the vertical
        // scroll bar or either of its first two components.

        JScrollBar vert = game.tableScroll.getVerticalScrollBar();
        int count = vert.getComponentCount();
        // The scroll bar must have at least two child components, or getComponent throws. Children
        // 0 and 1, and the bar itself, set userScrolled only while the pointer is over them.
        vert.getComponent(0).addMouseListener(new MouseAdapter()
        {

            public void mouseEntered(MouseEvent e)
            {
                game.userScrolled = true;
            }

            public void mouseExited(MouseEvent e)
            {
                game.userScrolled = false;
            }
        }
        );
        vert.getComponent(1).addMouseListener(new MouseAdapter()
        {
            public void mouseEntered(MouseEvent e)
            {
                game.userScrolled = true;
            }

            public void mouseExited(MouseEvent e)
            {
                game.userScrolled = false;
            }
        }
        );
        game.tableScroll.getVerticalScrollBar().addMouseListener(new MouseAdapter()
        {
            public void mouseEntered(MouseEvent e)
            {
                game.userScrolled = true;
            }

            public void mouseExited(MouseEvent e)
            {
                game.userScrolled = false;
            }
        }
        );

        // Handler for 'sound on-or-off', with a tool tip from the skin's string table.

        panel.soundButton.setToolTipText(game.skinApi.getSkin().findStringTableEntry("IDS_POKER_SOUND_ON_OFF"));
        // Clicks go to game.updateSoundIcon(true), and the hover images come from onSoundEntered
        // and onSoundExited.
        panel.soundButton.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                game.updateSoundIcon(true);
            }

            public void mouseEntered(MouseEvent e)
            {
                onSoundEntered(e);
            }

            public void mouseExited(MouseEvent e)
            {
                onSoundExited(e);
            }
        }
        );

        // Handler for 'autoblind on-or-off', with a tool tip from the skin's string table.

        panel.autoBlindButton.setToolTipText(game.skinApi.getSkin().findStringTableEntry("IDS_POKER_AUTO_BLIND_INFO"));
        panel.autoBlindButton.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                toggleAutoBlind();
            }

            public void mouseEntered(MouseEvent e)
            {
                onAutoBlindEntered(e);
            }

            public void mouseExited(MouseEvent e)
            {
                onAutoBlindExited(e);
            }
        }
        );

        // Handler for 'automuck on-or-off', with a tool tip from the skin's string table.

        panel.autoMuckButton.setToolTipText(game.skinApi.getSkin().findStringTableEntry("IDS_POKER_AUTO_MUCK_INFO"));
        panel.autoMuckButton.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                toggleAutoMuck();
            }

            public void mouseEntered(MouseEvent e)
            {
                onAutoMuckEntered(e);
            }

            public void mouseExited(MouseEvent e)
            {
                onAutoMuckExited(e);
            }
        }
        );

        // Both seat-open images send a PlayerSeatTake_ message for the hovered seat. The first
        // sends 3 as the second field and the second sends 4.
        panel.seatOpenImages[0].addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                sendSeatTake3();
            }

            public void mouseEntered(MouseEvent e)
            {
                highlightTake(e);
            }

            public void mouseExited(MouseEvent e)
            {
                unhighlightTake(e);
            }
        }
        );
        panel.seatOpenImages[1].addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                sendSeatTake4();
            }

            public void mouseEntered(MouseEvent e)
            {
                highlightStand(e);
            }

            public void mouseExited(MouseEvent e)
            {
                unhighlightStand(e);
            }
        }
        );

    } // end installListeners

    public void highlightButton(MouseEvent e)
    {
        // Disabled bet buttons keep their icon. Enabled ones use slot 2 when hovered and slot 0 at
        // rest.
        if (!e.getComponent().isEnabled())
        {
            return;
        }
        ((InstanceImage) (e.getComponent())).setIcon(panel.turnButtonIcons[2]);
    }

    public void unhighlightButton(MouseEvent e)
    {
        if (!e.getComponent().isEnabled())
        {
            return;
        }
        ((InstanceImage) (e.getComponent())).setIcon(panel.turnButtonIcons[0]);
    }

    public void selectLobbyMode()
    {
        // In lobby mode, viewMode 0, the lobby tab shows slot 1 and the table tab slot 2, and the
        // lobby tab's hover handlers do nothing.
        panel.viewMode = 0;
        panel.lobbyTab.setIcon(panel.modeIcons[1]);
        panel.tableTab.setIcon(panel.modeIcons[2]);
        game.configureAvatarTable();
        // paused is set here, and selectTableMode does not clear it.
        game.paused = true;
    }

    public void highlightLobby(MouseEvent e)
    {
        if (!e.getComponent().isEnabled())
        {
            return;
        }
        // Hover is skipped in the current mode so the selected tab image stays. unhighlightLobby
        // restores slot 0, the same image selectTableMode gives the lobby tab.
        if (panel.viewMode == 0)
        {
            return;
        }
        ((InstanceImage) (e.getComponent())).setIcon(panel.modeIcons[4]);
    }

    public void unhighlightLobby(MouseEvent e)
    {
        if (!e.getComponent().isEnabled())
        {
            return;
        }
        if (panel.viewMode == 0)
        {
            return;
        }
        ((InstanceImage) (e.getComponent())).setIcon(panel.modeIcons[0]);
    }

    public void selectTableMode()
    {
        // In table mode, viewMode 1, the table tab takes slot 3 and the lobby tab its resting slot
        // 0.
        panel.viewMode = 1;
        panel.tableTab.setIcon(panel.modeIcons[3]);
        panel.lobbyTab.setIcon(panel.modeIcons[0]);
        game.configureLogTable();
        game.refreshLog();
    }

    public void highlightTableMode(MouseEvent e)
    {
        if (!e.getComponent().isEnabled())
        {
            return;
        }
        if (panel.viewMode == 1)
        {
            return;
        }
        ((InstanceImage) (e.getComponent())).setIcon(panel.modeIcons[5]);
    }

    public void unhighlightTableMode(MouseEvent e)
    {
        if (!e.getComponent().isEnabled())
        {
            return;
        }
        // Restores slot 2, the resting table-tab image that selectLobbyMode also sets.
        if (panel.viewMode == 1)
        {
            return;
        }
        ((InstanceImage) (e.getComponent())).setIcon(panel.modeIcons[2]);
    }

    public void sendSeatTake3()
    {
        // hoveredSeat comes from the drag handler, and a negative value means no seat is under the
        // pointer.
        byte seat = game.dragHandler.hoveredSeat;
        if (seat < 0)
        {
            return;
        }
        if (!game.gameState.uiReady)
        {
            return;
        }
        // Only a seat whose isUnset returns true can be taken.
        if (!game.gameState.table.seats[seat].isUnset())
        {
            return;
        }

        // The fields are seat, 3, game title, table name, hidden flag and account snapshot text.
        // Seat 4 with hidden false gives a message that starts PlayerSeatTake_4,3, followed by the
        // title.
        String message =
            "PlayerSeatTake_" +
            Integer.toString(seat) + "," +
            Integer.toString(3) + "," +
            game.gameState.getGameTitle() + "," +
            game.gameState.getTableName() + "," +
            Boolean.toString(game.hidden) + "," +
            game.accountStore.snapshot.toString();

        game.broadcast(message);
    }

    public void highlightTake(MouseEvent e)
    {
        if (!e.getComponent().isEnabled())
        {
            return;
        }
        ((InstanceImage) (e.getComponent())).setIcon(panel.seatOpenIcons[1]);
    }

    public void unhighlightTake(MouseEvent e)
    {
        if (!e.getComponent().isEnabled())
        {
            return;
        }
        ((InstanceImage) (e.getComponent())).setIcon(panel.seatOpenIcons[0]);
    }

    public void showSeatTooltip(MouseEvent e)
    {
        // Parses the seat the same way getSeatIndex does. The fifth field must be a valid index
        // into seats.
        String name = ((InstanceImage) (e.getComponent())).getName();
        if (name == null)
        {
            return;
        }
        StringTokenizer st = new StringTokenizer(name, ",");
        WeakReference<StringTokenizer> holdSt = new WeakReference<StringTokenizer>(st);
        st.nextToken();
        st.nextToken();
        st.nextToken();
        st.nextToken();
        String act = st.nextToken();
        int seat = Integer.valueOf(act);
        if (game.gameState.table.seats[seat].isUnset())
        {
            return;
        }
        // The seat status goes through chipsToValue, and the ratio is truncated to a whole
        // percent, so 0.756 gives 75. buildReport turns that percent into the tool tip text.
        int index = game.gameState.table.seats[seat].getStatus();
        double ratio = game.gameState.table.chipsToValue(index);
        int percent = (int) (ratio * 100.0);

        String sPct = game.gameState.table.seats[seat].section.buildReport(percent);
        ((InstanceImage) (e.getComponent())).setToolTipText(sPct);
    }

    void installSeatListeners()
    {

        // Show a tool tip for each seat's label and avatar.

        for (int seat = 0; seat < 8; seat++)
        {
            // Only mouseEntered is handled, so the tip is rebuilt from current seat data each time
            // the pointer enters. Both icon arrays need at least 8 entries.
            panel.seatManIcons[seat].addMouseListener(new MouseAdapter()
            {
                public void mouseEntered(MouseEvent e)
                {
                    showSeatTooltip(e);
                }
            }
            );
        }
        for (int seat = 0; seat < 8; seat++)
        {
            panel.seatWomanIcons[seat].addMouseListener(new MouseAdapter()
            {
                public void mouseEntered(MouseEvent e)
                {
                    showSeatTooltip(e);
                }
            }
            );
        }

    } // end installSeatListeners

    void installButtonListeners()
    {
        // Three amount bars act as send buttons, and their names must parse as indexes into
        // actionCodes.
        for (int id = 0; id < 3; id++)
        {
            panel.amountBars[id].addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    sendButtonAction(e);
                }

                public void mouseEntered(MouseEvent e)
                {
                    highlightButton(e);
                }

                public void mouseExited(MouseEvent e)
                {
                    unhighlightButton(e);
                }
            }
            );
        }
        // Six action bars act as a picker. Their names must parse as integers, because selectSeat
        // and refreshSeatIcon read them.
        for (int id = 0; id < 6; id++)
        {
            panel.actionBars[id].addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    selectSeat(e);
                }

                public void mouseEntered(MouseEvent e)
                {
                    highlightSeat(e);
                }

                public void mouseExited(MouseEvent e)
                {
                    refreshSeatIcon(e);
                }
            }
            );
        }
    }

    /**
     * seatIcons slots are 0 at rest, 1 hovered and 2 selected. The previous picker is reset to
     * slot 0, and currentBet is copied to heroSeat, before the new index parsed from the
     * component name is stored.
     */
    public void selectSeat(MouseEvent e)
    {
        if (!e.getComponent().isEnabled())
        {
            return;
        }
        if (!game.gameState.uiReady)
        {
            return;
        }

        String id = ((InstanceImage) e.getComponent()).getName();
        // A negative selectedButton means there is no previous pick to reset.
        if (panel.selectedButton >= 0)
        {
            panel.actionBars[panel.selectedButton].setIcon(panel.seatIcons[0]);
        }

        game.gameState.table.heroSeat = game.gameState.table.currentBet;
        panel.selectedButton = Integer.valueOf(id);

        ((InstanceImage) e.getComponent()).setIcon(panel.seatIcons[2]);
    }

    public void highlightSeat(MouseEvent e)
    {
        if (!e.getComponent().isEnabled())
        {
            return;
        }
        ((InstanceImage) e.getComponent()).setIcon(panel.seatIcons[1]);
    }

    public void refreshSeatIcon(MouseEvent e)
    {
        if (!e.getComponent().isEnabled())
        {
            return;
        }
        int id = Integer.valueOf(((InstanceImage) e.getComponent()).getName());
        // The picked bar keeps its selected image when the pointer leaves, and the others return
        // to rest.
        if (id == panel.selectedButton)
        {
            ((InstanceImage) e.getComponent()).setIcon(panel.seatIcons[2]);
        }
        else
        {
            ((InstanceImage) e.getComponent()).setIcon(panel.seatIcons[0]);
        }
    }

    public void sendSeatTake4()
    {
        // Runs the same checks as sendSeatTake3. Only the second field, 4, differs.
        byte seat = game.dragHandler.hoveredSeat;
        if (seat < 0)
        {
            return;
        }
        if (!game.gameState.uiReady)
        {
            return;
        }
        if (!game.gameState.table.seats[seat].isUnset())
        {
            return;
        }

        String message =
            "PlayerSeatTake_" +
            Integer.toString(seat) + "," +
            Integer.toString(4) + "," +
            game.gameState.getGameTitle() + "," +
            game.gameState.getTableName() + "," +
            Boolean.toString(game.hidden) + "," +
            game.accountStore.snapshot.toString();

        game.broadcast(message);
    }

    public void highlightStand(MouseEvent e)
    {
        // The second seat-open image uses slot 3 when hovered and slot 2 at rest, while the first
        // uses slots 1 and 0.
        if (!e.getComponent().isEnabled())
        {
            return;
        }
        ((InstanceImage) (e.getComponent())).setIcon(panel.seatOpenIcons[3]);
    }

    public void unhighlightStand(MouseEvent e)
    {
        if (!e.getComponent().isEnabled())
        {
            return;
        }
        ((InstanceImage) (e.getComponent())).setIcon(panel.seatOpenIcons[2]);
    }

}
