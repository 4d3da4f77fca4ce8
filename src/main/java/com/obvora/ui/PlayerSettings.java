/*
 * Stores the player's game preferences and rating profile. readFrom and writeTo serialise them in
 * one fixed field order, and applyToBoard copies them onto a BoardState. applyToBoard sets player
 * types and the match goal only while the board is in phase 0. It updates names, sides and player
 * 0's bonus on every call.
 */
package com.obvora.ui;

import com.obvora.backgammon.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PlayerSettings {
    public int opponentType = 0;
    public int difficulty = 0;
    public int colorIndex = 0;
    public int matchLength = 3;
    public int endTurnMode = 0;
    public boolean showAnimations = true;
    public boolean playSounds = true;
    public float volume = 0.5f;
    public boolean vibrate = false;
    public int variant = 0;
    public final NamedValue profile = new NamedValue();
    public int minMatchPoints;
    public int maxMatchPoints;
    public String playerName;
    public String playerId;
    
    /**
     * The profile starts at value 1500 with count 0; the match-point bounds default to 3 and 7.
     */
    public PlayerSettings() {
        this.profile.value = 1500f;
        this.profile.count = 0;
        this.profile.name = "";
        this.playerName = "";
        this.playerId = "";
        this.minMatchPoints = 3;
        this.maxMatchPoints = 7;
    }

    public void applyToBoard(GameView parentView) {
        BoardState board = parentView.board;
        if (board.getPhase() == 0) {
            // Player 0 always gets type 0. opponentType 1 maps to type 0, 2 maps to 2, and any
            // other value leaves type 1.
            int opponentKind = 1;
            
            board.getPlayer(0).type = 0;
            switch (this.opponentType) {
            case 1:
                opponentKind = 0;
                break;
            case 2:
                opponentKind = 2;
                break;
            }
            board.getPlayer(1).type = opponentKind;
            board.setGoal(this.matchLength);
        }
        
        // colorIndex 0 gives player 0 the white name and player 1 the black one; any other value
        // swaps them.
        if (this.colorIndex == 0) {
            board.getPlayer(0).name = parentView.app.context.getResources().getString(R.string.text_player_white);
            board.getPlayer(1).name = parentView.app.context.getResources().getString(R.string.text_player_black);
        } else {
            board.getPlayer(0).name = parentView.app.context.getResources().getString(R.string.text_player_black);
            board.getPlayer(1).name = parentView.app.context.getResources().getString(R.string.text_player_white);
        }
        
        board.getPlayer(0).side = this.colorIndex;
        // Player 1's side is 1 when colorIndex is 0 and 0 otherwise.
        board.getPlayer(1).side = (this.colorIndex != 0) ? 0 : 1;
        // The float profile value is rounded, so 1500.6 becomes a bonus of 1501.
        board.getPlayer(0).bonus = Math.round(this.profile.value);
    }

    /**
     * Each value is read by position, so this order must match writeTo exactly, including the
     * nested profile record.
     */
    public void readFrom(DataInputStream reader) throws IOException {
        this.opponentType = reader.readInt();
        this.difficulty = reader.readInt();
        this.colorIndex = reader.readInt();
        this.matchLength = reader.readInt();
        this.endTurnMode = reader.readInt();
        this.variant = reader.readInt();
        this.showAnimations = reader.readBoolean();
        this.playSounds = reader.readBoolean();
        this.volume = reader.readFloat();
        this.vibrate = reader.readBoolean();
        this.playerName = reader.readUTF();
        this.playerId = reader.readUTF();
        this.profile.read(reader);
        this.minMatchPoints = reader.readInt();
        this.maxMatchPoints = reader.readInt();
    }

    public void writeTo(DataOutputStream writer) throws IOException {
        writer.writeInt(this.opponentType);
        writer.writeInt(this.difficulty);
        writer.writeInt(this.colorIndex);
        writer.writeInt(this.matchLength);
        writer.writeInt(this.endTurnMode);
        writer.writeInt(this.variant);
        writer.writeBoolean(this.showAnimations);
        writer.writeBoolean(this.playSounds);
        writer.writeFloat(this.volume);
        writer.writeBoolean(this.vibrate);
        writer.writeUTF(this.playerName);
        writer.writeUTF(this.playerId);
        this.profile.write(writer);
        writer.writeInt(this.minMatchPoints);
        writer.writeInt(this.maxMatchPoints);
    }

}
