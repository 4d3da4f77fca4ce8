/*
 * Holds a two-player backgammon board and drives play through an integer phase: roll-off (1 to 3),
 * waiting for a roll or double (4), double offered (5), moving (7), checker held (8), dice used up
 * (9), no legal move (12), and game scored (10, or 11 once a score reaches goal). Callers roll
 * with applyRoll, move by pairing pickUp with dropAt, and hand over with advanceTurn. Board
 * indices are absolute. toCurrentIndex and toAbsoluteIndex convert them to and from the mover's
 * relative numbering, where relative 0 holds hit checkers that must move first, 25 is the
 * borne-off pile and 26 is the opponent's relative 0. computeStrengths, run by applyRoll,
 * advanceTurn and readState, rates each point by replaying moves on a private snapshot BoardState
 * that shares players, cube and pointFlags with this one.
 */
package com.obvora.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BoardState {
    /**
     * Checker stacks indexed by absolute point, reached here as -1..26 through the index
     * conversions; each IntStack holds owner ids 0 or 1, and only the top entry is read to decide
     * who owns a point.
     */
    private final BoardPoints points = new BoardPoints();
    
    private final Dice dice = new Dice();
    
    /**
     * Moves offered from the point last passed to pickUp, which dropAt then matches drops against.
     * Capacity 4 covers the longest list generateMovesFor builds, four hops of a double;
     * non-doubles give at most two steps plus one combined step.
     */
    private final MoveList candidateMoves = new MoveList(4);
    
    /**
     * Single-die moves committed this turn, in order. The last entry lets dropAt undo it, the size
     * caps further hops with doubles, and a nonzero size switches non-doubles to single-die
     * listing.
     */
    private final MoveList playedMoves = new MoveList(4);
    
    /**
     * Indexed by turn; the snapshot holds the same array, so both instances see one set of player
     * records.
     */
    private final PlayerRecord[] players;
    
    private final DoublingCube cube;
    
    /**
     * Always 0 or 1; selects the player record and the relative numbering used by every index
     * conversion.
     */
    private int turn;
    private int phase;
    private int goal;
    /**
     * -1 when nothing is pending; only reset, setPendingResignation, clearResignation and
     * applyResignation write it.
     */
    private int pendingResignation;
    // Per point: bits 0-2 the die to play (0 = either), bits 4-5 the rating, bit 6 no follow-up move
    private final int[] pointFlags;
    /**
     * Set to 7 by startGame and advanceTurn and carried through readState and writeState; only
     * getRoll and writeState read it here.
     */
    private int roll;
    /**
     * Absolute index whose top checker pickUp removed; dropAt puts it back there on an unmatched
     * drop, and countPips adds it back during phase 8.
     */
    private int pickedPoint;
    /**
     * Null in the snapshot itself, which is how pickUp and dropAt tell the probing copy apart.
     */
    private final BoardState snapshot;
    /**
     * Points awarded by the latest dropDouble, applyResignation or game-ending drop; startGame
     * clears it.
     */
    private int gamePoints;

    public BoardState() {
        this.players = new PlayerRecord[2];
        this.cube = new DoublingCube();
        this.pointFlags = new int[25];
        // This must come after the assignments above. The snapshot takes the same players, cube
        // and pointFlags arrays, but it owns its points, dice and move lists.
        this.snapshot = new BoardState(this);
        this.players[0] = new PlayerRecord("", 0, 0);
        this.players[1] = new PlayerRecord("", 1, 1);
        this.reset();
    }

    /**
     * Builds the probing copy: it shares the parent's players, cube and pointFlags, owns fresh
     * points, dice and move lists, and has no snapshot of its own.
     */
    private BoardState(BoardState parent) {
        this.players = parent.players;
        this.cube = parent.cube;
        this.pointFlags = parent.pointFlags;
        this.snapshot = null;
    }

    /**
     * Lays out 15 checkers per side, 2+5+3+5: player 0 on absolute 1, 12, 17 and 19, and player 1
     * on the mirrored 24, 13, 8 and 6.
     */
    private void setupStart() {
        this.points.reset();
        this.placeCheckers(1, 2);
        this.placeCheckers(12, 5);
        this.placeCheckers(17, 3);
        this.placeCheckers(19, 5);
    }

    /**
     * Rates every relative point 0..24 for the current dice, then clears every entry below the
     * best rating found. Rating 3 (0x30) means a die played from the point still leaves a legal
     * move for the other die, rating 2 means only the larger die can be played, and rating 1 means
     * only the smaller die can be played; with doubles, every point that has a legal move gets
     * rating 1.
     */
    private void computeStrengths() {
        // The snapshot must mirror the current board before any probe moves a checker on it.
        this.saveSnapshot();
        Move move = new Move(0, 0, 0, false);
        MoveList moves = new MoveList(2);
        // With doubles min equals max, which selects the doubles branch below.
        int min = Math.min(this.dice.getValue(0), this.dice.getValue(1));
        int max = Math.max(this.dice.getValue(0), this.dice.getValue(1));
        // Holds the best rating seen as 16, 32 or 48, on the same scale as bits 4-5, so the final
        // loop compares directly against it.
        int highestStrength = 0;
        
        // Gather strengths of points
        for (int point = 0; point < 25; ++point) {
            
            // Check for legal moves
            this.addSingleDieMoves(this.toAbsoluteIndex(point), moves);
            if (moves.size() == 0) {
                // No legal moves = weakest point
                this.pointFlags[point] = 0;

            } else if (min == max) {
                // Doubles: every point with a legal move gets the same rating
                this.pointFlags[point] = 16 + min;
                if (highestStrength < 16) {
                    highestStrength = 16;
                }
                
            } else {
                // Play each die from this point on the snapshot and check
                // whether the other die can still be played afterwards
                moves.getMove(0, move);
                // Temporary value the snapshot sees through the shared array. The rating bits let
                // snapshot.pickUp accept this point, bit 6 keeps a follow-up out of the list, and
                // the die is pinned when only one move exists. Both paths below overwrite it; the
                // second probe pins its own die, since both dice may bear off to the same target.
                this.pointFlags[point] = (moves.size() == 1) ? 0x70 + move.pips : 0x70;
                // snapshot.pickUp builds candidates from the temporary flag, and snapshot.dropAt
                // plays the move. The snapshot is left in phase 7 only if dice remain and some
                // legal move exists; phase 9, 10, 11 or 12 counts as no follow-up.
                this.snapshot.pickUp(move.from);
                this.snapshot.dropAt(move.to);
                
                int strength;
                if (this.snapshot.getPhase() == 7) {
                    // The other die can still be played after this one
                    strength = 0x30 + move.pips;
                    if (highestStrength < 0x30) {
                        highestStrength = 0x30;
                    }
                    
                } else {
                    // Without a follow-up, the rating depends on which die this is: with 5-2,
                    // playing the 2 rates 16+2 = 18 and playing the 5 rates 32+5 = 37.
                    int base = (min == move.pips) ? 16 : 32;
                    strength = base + move.pips;
                    if (highestStrength < base) {
                        highestStrength = base;
                    }
                }
                
                // Reverses the probe. pickUp accepts move.to because it is the last played
                // destination, and dropping on move.from hits the undo branch of dropAt, which
                // restores any hit blot and the die.
                this.snapshot.pickUp(move.to);
                this.snapshot.dropAt(move.from);
                // A single legal move keeps its own die pinned in the stored value.
                if (moves.size() == 1) {
                    this.pointFlags[point] = strength;
                    continue;
                }
                
                // Two legal moves from a non-doubles roll mean index 1 holds the other die.
                moves.getMove(1, move);
                this.pointFlags[point] = 0x70 + move.pips;
                this.snapshot.pickUp(move.from);
                this.snapshot.dropAt(move.to);
                
                if (this.snapshot.getPhase() == 7) {
                    // If both orders leave a follow-up, the value becomes 48 with die bits 0, so
                    // either die may be played first. If only this order does, this die is pinned:
                    // with dice 5 then 2, the 5 rated 37 and the 2 keeping the 5 playable gives
                    // 0x32 = 50.
                    if (strength > 0x30) {
                        strength = 48;
                    } else {
                        strength = 0x30 + move.pips;
                    }

                    if (highestStrength < 0x30) {
                        highestStrength = 0x30;
                    }
                    
                } else {
                    // Only the larger die lifts a rating-1 first result to rating 2; with dice 2
                    // then 5 and no follow-up either way, 18 becomes 32+5 = 37.
                    if (max == move.pips && strength < 0x30) {
                        strength = 0x20 + move.pips;
                        if (highestStrength < 0x20) {
                            highestStrength = 0x20;
                        }
                    }
                }
                
                this.snapshot.pickUp(move.to);
                this.snapshot.dropAt(move.from);
                this.pointFlags[point] = strength;
            }
        }

        // Zero out the weaker points
        for (int point = 0; point < 25; ++point) {
            // Only the rating bits are compared, so the pinned die does not affect the cut; a
            // point left at 0 gets no moves from generateMovesFor.
            if ((this.pointFlags[point] & 0x30) < highestStrength) {
                this.pointFlags[point] = 0;
            }
        }
    }

    /**
     * True when some die with uses left can move from any relative point 0..24; with doubles both
     * die indices test the same value.
     */
    private boolean hasAnyLegalMove() {
        for (int dieIndex = 0; dieIndex < 2; ++dieIndex) {
            if (this.dice.getRemaining(dieIndex) == 0) {
                continue;
            }
            for (int point = 0; point < 25; ++point) {
                
                if (this.canMove(this.toAbsoluteIndex(point), this.dice.getValue(dieIndex))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Fills out with a move of pips from absolute from, without checking legality. A target beyond
     * relative 25 is capped at 25, so a 6 from relative 22 lands on 25, and hitsBlot is set when
     * the destination holds exactly one opposing checker.
     */
    private void fillMove(Move out, int from, int pips, int order) {
        int bearOff;
        int target;
        int current = this.toCurrentIndex(from);
        if ((target = current + pips) > 25) {
            bearOff = 25;
        } else {
            bearOff = target;
        }
        
        target = this.toAbsoluteIndex(bearOff);
        IntStack stack = this.points.getPoint(target);
        out.from = from;
        out.to = target;
        out.pips = pips;
        out.hitsBlot = (stack.count() == 1 && stack.peek() != this.turn);
        out.order = order;
    }

    /**
     * Works like canMove, but for a checker that left origin and would now sit at from after an
     * earlier step; from is not checked for an own checker. The board is not changed while
     * candidates are built, so the moving checker still sits at origin. For that reason one
     * checker on relative 0 is tolerated, and one is discounted from origin in the scan for the
     * rearmost checker.
     */
    private boolean canReach(int origin, int from, int pips) {
        if (origin == from) {
            return this.canMove(origin, pips);
        }
        
        int current = this.toCurrentIndex(from);
        int target = current + pips;
        if (this.points.getPoint(this.toAbsoluteIndex(0)).count() <= 1) {
            
            int firstOccupied;
            for (firstOccupied = 1; firstOccupied < 25; ++firstOccupied) {
                int absolute = this.toAbsoluteIndex(firstOccupied);
                IntStack stack = this.points.getPoint(absolute);
                int count = (absolute == origin) ? stack.count() - 1 : stack.count();
                if (count > 0 && stack.peek() == this.turn) {
                    break;
                }
            }
            
            // A target past relative 24 needs the rearmost own checker at 19 or beyond. An exact
            // 25 then bears off; an overshoot also needs the moving checker to be at or behind
            // that rearmost one.
            if (target > 24) {
                if (firstOccupied >= 19) {
                    if (target == 25) {
                        return true;
                    }
                    
                    if (current <= firstOccupied && from < 25) {
                        return true;
                    }
                }
                
                return false;
            }
            
            int absolute = this.toAbsoluteIndex(target);
            return this.isAvailable(absolute);
        }
        
        return false;
    }

    /**
     * Lists one move per die that has uses left and that canMove allows, in die-index order, all
     * with order -1. It lists nothing outside phase 7 or when from is not on relative 0..24.
     */
    private void addSingleDieMoves(int from, MoveList out) {
        out.clear();
        if (this.phase != 7) {
            return;
        }

        Move move = new Move(0, 0, 0, false);
        int point = this.toCurrentIndex(from);
        if (point < 0 || point > 24) {
            return;
        }
        
        for (int dieIndex = 0; dieIndex < 2; ++dieIndex) {
            if (this.dice.getRemaining(dieIndex) != 0 && this.canMove(from, this.dice.getValue(dieIndex))) {
                this.fillMove(move, from, this.dice.getValue(dieIndex), -1);
                out.push(move);
                
                // With doubles the second die index would repeat the same move, so listing stops
                // after the first.
                if (this.dice.getValue(0) == this.dice.getValue(1)) {
                    break;
                }
            }
        }
        
    }

    /**
     * Converts an absolute index to side's relative one. Side 0 keeps it and side 1 mirrors it as
     * 25 - index; the results 0 and -1 are then swapped. For side 1, absolute 26 gives -1, which
     * swaps to 0, while absolute 0 gives 25.
     */
    public static int toBoardPoint(int index, int side) {
        int point = (side == 0) ? index : 25 - index;

        if (point == 0 || point == -1) {
            point = -(1 + point);
        }

        return point;
    }

    /**
     * Inverse of toBoardPoint: it swaps 0 and -1 first, then mirrors for side 1. Relative 0 maps
     * to absolute -1 for side 0 and to 25-(-1) = 26 for side 1, so each side's relative 26 is the
     * other side's relative 0.
     */
    public static int toPlayerPoint(int index, int side) {
        if (index == 0 || index == -1) {
            index = -(1 + index);
        }
        
        return (side == 0) ? index : 25 - index;
    }

    /**
     * Pushes count checkers of player 0 onto absolute point and count checkers of player 1 onto
     * the mirrored 25 - point.
     */
    private void placeCheckers(int point, int count) {
        IntStack stack1 = this.points.getPoint(point);
        IntStack stack2 = this.points.getPoint(25 - point);
        for (int i = 0; i < count; ++i) {
            stack1.push(0);
            stack2.push(1);
        }
    }

    /**
     * Decides whether the mover's top checker at absolute from can move pips. While relative 0
     * holds any checker, only moves from relative 0 are allowed. Otherwise the target must pass
     * isAvailable, or be a bear-off that the home-board rule below permits.
     */
    private boolean canMove(int from, int pips) {
        if (!this.hasOwnChecker(from)) {
            return false;
        }
        
        int current = this.toCurrentIndex(from);
        int target = current + pips;
        if (this.points.getPoint(this.toAbsoluteIndex(0)).count() <= 0) {
            
            int firstOccupied;
            // Finds the rearmost own checker on relative 1..24; the scan ends at 25 when there is
            // none.
            for (firstOccupied = 1; firstOccupied < 25; ++firstOccupied) {
                if (this.hasOwnChecker(this.toAbsoluteIndex(firstOccupied))) {
                    break;
                }
            }
            
            // Bearing off needs every own checker on relative 19..24. An exact roll always bears
            // off; a larger roll bears off only from the rearmost point, such as a 6 from relative
            // 22 when 22 is the lowest own point.
            if (target > 24) {
                if (firstOccupied >= 19) {
                    if (target == 25) {
                        return true;
                    }
                    
                    if (current == firstOccupied) {
                        return true;
                    }
                }
                
                return false;
            }
            
            int absolute = this.toAbsoluteIndex(target);
            return this.isAvailable(absolute);
        }
        
        // A checker on relative 0 enters at relative pips; a 3 enters on relative 3 if isAvailable
        // allows it.
        if (current == 0) {
            return this.isAvailable(this.toAbsoluteIndex(target));
        }
        return false;
    }
    
    private boolean hasOwnChecker(int point) {
        IntStack stack = this.points.getPoint(point);
        return (stack.count() != 0 && stack.peek() == this.turn);
    }
    
    /**
     * A point is open when it is empty, holds a single checker of either side, or is topped by the
     * mover.
     */
    private boolean isAvailable(int point) {
        IntStack stack = this.points.getPoint(point);
        return (stack.count() <= 1 || stack.peek() == this.turn);
    }

    /**
     * Sums each checker's distance to limit for relative points 0..limit: a checker at relative i
     * counts limit - i. With limit 25, the opening layout gives 2*24 + 5*13 + 3*8 + 5*6 = 167. In
     * phase 8 the mover's held checker is off the board, so it is added back from pickedPoint.
     */
    public final int countPips(int playerTurn, int limit) {
        int pips = 0;
        for (int i = 0; i <= limit; ++i) {
            IntStack stack = this.points.getPoint(toPlayerPoint(i, playerTurn));
            // Only the top entry's owner is checked, and then the whole stack is counted.
            if (stack.count() != 0 && stack.peek() == playerTurn) {
                int value = limit - i;
                pips += stack.count() * value;
            }
        }
        
        if (this.phase == 8 && playerTurn == this.turn) {
            int point = toBoardPoint(this.pickedPoint, playerTurn);
            if (point <= limit) {
                pips += limit - point;
            }
        }
        
        return pips;
    }

    /**
     * Starts a fresh match: scores go to 0, phase to 0, the cube is reset with -1, played moves
     * are cleared and the opening layout is placed; goal is kept.
     */
    public void reset() {
        this.turn = 0;
        this.players[0].score = 0;
        this.players[1].score = 0;
        this.phase = 0;
        this.pendingResignation = -1;
        this.cube.reset(-1);
        this.playedMoves.clear();
        this.setupStart();
    }

    public void setGoal(int value) {
        this.goal = value;
    }

    public void generateMoves(int point, MoveList out) {
        this.generateMovesFor(point, out, true, false);
    }

    /**
     * Builds the moves a checker at absolute from may make in phase 7. Entries with order -1 are
     * single steps that dropAt accepts. Entries with order 0 or more are further steps by the same
     * checker: order 0 continues from the first listed step and 1 from the second, and with
     * doubles order counts the hop. computeExtra false keeps only single steps, and only2Moves
     * adds the combined step whenever it is reachable.
     */
    public void generateMovesFor(int from, MoveList out, boolean computeExtra, boolean only2Moves) {
        out.clear();
        if (this.phase != 7) {
            return;
        }

        Move move = new Move(0, 0, 0, false);
        int point = this.toCurrentIndex(from);
        if (point >= 0 && point <= 24) {
            if (this.dice.getValue(0) == this.dice.getValue(1)) {
                int limit;
                if (computeExtra) {
                    // Doubles allow as many hops as uses remain, 4 - 1 = 3 after one played move.
                    // Each hop's order is depth - 1, giving -1 for the first hop and then 0, 1, 2.
                    limit = 4 - this.playedMoves.size();
                } else {
                    limit = 1;
                }
                
                int src = from;
                int die = this.dice.getValue(0);
                int depth = 0;
                do {
                    if (depth >= limit) {
                        return;
                    }
                    // Stops at the first hop the checker cannot make; canReach treats each later
                    // hop as the same checker leaving from.
                    if (!this.canReach(from, src, die)) {
                        return;
                    }
                    
                    this.fillMove(move, src, die, depth - 1);
                    out.push(move);
                    src = move.to;
                    ++depth;
                    
                } while(true);
                
            } else if (this.playedMoves.size() > 0) {
                // After the first non-doubles move, only the remaining die can be played, and it
                // is listed without ratings.
                this.addSingleDieMoves(from, out);
                
            } else {
                // For the first non-doubles move, the rating computeStrengths stored for this
                // relative point decides.
                int flags = this.pointFlags[point];
                if ((flags & 0x30) == 0) {
                    return;
                }
                
                // A zero die field is stored only when both dice are legal from this point, so
                // pushing every matching die needs no canMove check.
                int requiredDie = this.pointFlags[point] & 0x7;
                for (int i = 0; i < 2; ++i) {
                    if (requiredDie == 0 || requiredDie == this.dice.getValue(i)) {
                        this.fillMove(move, from, this.dice.getValue(i), -1);
                        out.push(move);
                    }
                }
                
                // Bit 6 marks a probe from computeStrengths, which must see only the single steps.
                if ((this.pointFlags[point] & 0x40) != 0 || !computeExtra) {
                    return;
                }
                
                int pipsDie;
                
                if (out.size() != 1) {
                    if (out.size() == 2) {
                        out.getMove(1, move);
                        pipsDie = move.pips;
                        
                        out.getMove(0, move);
                        // If the step with index 0's die followed by index 1's die works,
                        // only2Moves adds it outright. Otherwise it is added when neither single
                        // step hits a blot, since both orders then give the same result, or when
                        // the other order fails. If a hit makes the orders differ and both work,
                        // no combined step is listed.
                        if (this.canReach(move.from, move.to, pipsDie)) {
                            if (only2Moves) {
                                this.fillMove(move, move.to, pipsDie, 0);
                                out.push(move);
                            } else {
                                boolean hits = move.hitsBlot;
                                int pips2 = move.pips;
                                
                                out.getMove(1, move);
                                if (!hits && !move.hitsBlot || !this.canReach(move.from, move.to, pips2)) {
                                    int pips = move.pips;
                                    out.getMove(0, move);
                                    this.fillMove(move, move.to, pips, 0);
                                    out.push(move);
                                }
                            }
                            
                        } else {
                            // When the first order fails, index 1's step followed by index 0's die
                            // is tried and marked order 1.
                            int pips = move.pips;
                            out.getMove(1, move);
                            if (this.canReach(move.from, move.to, pips)) {
                                this.fillMove(move, move.to, pips, 1);
                                out.push(move);
                            }
                        }
                    }
                    
                    return;
                }
                
                // A single pinned step gets a follow-up only at rating 3, played with the die it
                // does not use.
                if ((flags & 0x30) != 48) {
                    return;
                }
                
                // Picks the other die: with 6-1 and the 6 pinned, the follow-up uses the 1.
                requiredDie = (requiredDie == this.dice.getValue(0)) ? this.dice.getValue(1) : this.dice.getValue(0);
                out.getMove(0, move);
                if (!this.canReach(move.from, move.to, requiredDie)) {
                    return;
                }
                
                this.fillMove(move, move.to, requiredDie, 0);
                out.push(move);
            }
        }
    }

    /**
     * Gives player the turn, then scores the pending value. Value 4 scores exactly what is left to
     * goal. Other values are multiplied by cube.getMultiplier(): 2 at multiplier 4 scores 8.
     */
    public void applyResignation(PlayerRecord player) {
        if (this.pendingResignation == -1) {
            return;
        }
        
        // After the switch, turn is the scorer's index, which the cube reset below depends on.
        if (this.getCurrentPlayer() != player) {
            this.turn = (this.turn + 1) % 2;
        }
        this.gamePoints = (this.pendingResignation == 4) ? this.goal - player.score : this.pendingResignation * cube.getMultiplier();
        player.score += this.gamePoints;
        // Phase 11 once the score reaches goal, otherwise 10 for another game.
        this.phase = (player.score >= this.goal) ? 11 : 10;

        // cube is reset with the scorer's turn only when the score stops one short of goal, for
        // example 6 with goal 7.
        int turnWinner = (player.score == this.goal - 1) ? this.turn : -1;
        this.cube.reset(turnWinner);
        this.pendingResignation = -1;
    }

    /**
     * Reads the layout writeState produces, starting with phase. Phase 0 or 11 ends the record and
     * leaves phase 0. With onlyScores, two score ints replace the player records and the rest is
     * read as usual. pointFlags are not stored, so phase 7 recomputes them.
     */
    public void readState(DataInputStream r, boolean onlyScores) throws IOException {
        this.phase = r.readInt();
        if (onlyScores) {
            this.players[0].score = r.readInt();
            this.players[1].score = r.readInt();
            
        } else if (this.phase == 0 || this.phase == 11) {
            this.phase = 0;
            return;
            
        } else {
            this.players[0].read(r);
            this.players[1].read(r);
        }
        
        this.turn = r.readInt();
        this.points.read(r);
        this.dice.read(r);
        this.cube.read(r);
        this.goal = r.readInt();
        this.roll = r.readInt();
        
        if (this.phase == 7) {
            this.computeStrengths();
        }
    }

    /**
     * Phases 0 and 11 write only the phase, matching the early return in readState; the remaining
     * order must match readState field for field.
     */
    public void writeState(DataOutputStream w) throws IOException {
        w.writeInt(this.phase);
        if (this.phase == 0 || this.phase == 11) {
            return;
        }
        
        this.players[0].write(w);
        this.players[1].write(w);
        w.writeInt(this.turn);
        this.points.write(w);
        this.dice.write(w);
        this.cube.write(w);
        w.writeInt(this.goal);
        w.writeInt(this.roll);
    }

    public final int getPipCount(int playerTurn) {
        return this.countPips(playerTurn, 25);
    }

    /**
     * Begins a game of the match without touching scores or goal: roll-off phase 1, turn 0,
     * opening layout.
     */
    public void startGame() {
        this.phase = 1;
        this.roll = 7;
        this.turn = 0;
        this.gamePoints = 0;
        this.players[0].finished = false;
        this.players[1].finished = false;
        this.setupStart();
    }
    
    /**
     * Phase 1 takes one die per call: on turn 0, die1 fills die 0; on turn 1, die2 fills die 1. A
     * tie goes to phase 2 for a reroll; otherwise the higher die takes the turn in phase 3, so 5
     * against 3 gives turn 0. In phases 4, 7 and 12 both dice are set, and the phase becomes 7
     * with fresh ratings, or 12 if no die can move.
     */
    public void applyRoll(int die1, int die2) {
        this.playedMoves.clear();
        
        if (this.phase == 1) {
            if (this.turn == 0) {
                int tmp = this.dice.getValue(1);
                this.dice.setRoll(die1, tmp);
                this.turn = 1;
            } else {
                int tmp = this.dice.getValue(0);
                this.dice.setRoll(tmp, die2);
                if (tmp == die2) {
                    this.phase = 2;
                } else {
                    this.turn = (tmp > die2) ? 0 : 1;
                    this.phase = 3;
                }
            }
            
        } else if (this.phase == 4 || this.phase == 7 || this.phase == 12) {
            this.dice.setRoll(die1, die2);
            if (this.hasAnyLegalMove()) {
                this.phase = 7;
                this.computeStrengths();
            } else {
                this.phase = 12;
            }
        }
    }

    public PlayerRecord getPlayer(int index) {
        return this.players[index];
    }

    /**
     * players, cube and pointFlags are already shared. candidateMoves, pickedPoint and roll are
     * not copied.
     */
    public void saveSnapshot() {
        this.snapshot.phase = this.phase;
        this.snapshot.turn = this.turn;
        this.snapshot.goal = this.goal;
        this.points.copyTo(this.snapshot.points);
        this.dice.copyTo(this.snapshot.dice);
        this.playedMoves.copyTo(this.snapshot.playedMoves);
    }

    public BoardState getSnapshot() {
        return this.snapshot;
    }

    /**
     * Ignored while a double is offered in phase 5.
     */
    public void setPendingResignation(int level) {
        if (this.phase != 5) {
            this.pendingResignation = level;
        }
    }

    public int getPhase() {
        return this.phase;
    }

    /**
     * Lifts the top checker from absolute point into the hand (phase 8). This happens when
     * generateMoves lists a move from the point, or when the point is the destination of the last
     * played move, which lets dropAt undo that move. candidateMoves is refilled here for dropAt;
     * otherwise nothing changes.
     */
    public void pickUp(int point) {
        int allowed = 0;
        // In phases 9, 10, 11 and 12 generateMoves lists nothing, so only the undo case applies
        // there. Phases 10 and 11 are accepted only by the snapshot, whose snapshot field is null,
        // so computeStrengths can undo a probe that ended the game.
        if (this.phase == 7 || this.phase == 12 || this.phase == 9 || snapshot == null && (this.phase == 10 || this.phase == 11)) {
            Move move = new Move(0, 0, 0, false);
            this.generateMoves(point, this.candidateMoves);
            if (this.candidateMoves.size() > 0) {
                allowed = 1;
            }
            if (this.playedMoves.size() > 0) {
                this.playedMoves.peekLast(move);
                if (move.to == point) {
                    allowed = 1;
                }
            }
            
            if (allowed != 0) {
                this.points.getPoint(point).pop();
                this.pickedPoint = point;
                this.phase = 8;
            }
        }
        
    }

    public BoardPoints getPoints() {
        return this.points;
    }

    /**
     * Resolves a checker held in phase 8. A drop on a single-step candidate plays it. A drop on
     * the last played move's origin, while holding the checker from that move's destination,
     * undoes the move. Any other drop returns the checker to pickedPoint in phase 7.
     */
    public void dropAt(int point) {
        int nextPhase = 7;
        if (this.phase != 8) {
            return;
        }
        
        PlayerRecord player = this.players[this.turn];
        Move move = new Move(0, 0, 0, false);
        for (int i = 0, size = this.candidateMoves.size(); i < size; ++i) {
            this.candidateMoves.getMove(i, move);
            
            // Combined steps with order 0 or more are listed but never accepted as drops.
            if (move.to == point && move.order < 0) {
                IntStack stack = this.points.getPoint(point);
                if (move.hitsBlot) {
                    int hitChecker = stack.pop();
                    // The hit checker goes to relative 26, which is the opponent's relative 0.
                    this.points.getPoint(this.toAbsoluteIndex(26)).push(hitChecker);
                }
                
                stack.push(this.turn);
                this.playedMoves.push(move);
                this.dice.useMove(move.pips);
                
                // Fifteen checkers on relative 25 end the game. The multiplier is 1 with a checker
                // on the bar, 3 with checkers on relative 26 or 19..24, otherwise 2. A multiplier
                // of 3 at cube multiplier 2 scores 6.
                if (this.toCurrentIndex(point) == 25 && stack.count() == 15) {
                    int multiplier = this.allCheckersHome() ? 2 : 1;
                    multiplier = this.hasCheckersOutside() ? 3 : multiplier;
                    this.gamePoints = cube.getMultiplier() * multiplier;
                    
                    int score = player.score;
                    score += this.gamePoints;
                    this.phase = (score >= this.goal) ? 11 : 10;
                    
                    // Snapshot probes set the phase but leave the score and cube untouched.
                    if (this.snapshot != null) {
                        player.score = score;

                        int turnWinner = (player.score == this.goal - 1) ? this.turn : -1;
                        this.cube.reset(turnWinner);
                    }

                    return;
                }
                
                // All dice are used, so phase 9 waits for advanceTurn.
                if (this.dice.isDone()) {
                    this.phase = 9;
                    return;
                }

                // Dice remain but none can move, so the phase becomes 12.
                if (!this.hasAnyLegalMove()) {
                    nextPhase = 12;
                }
                
                this.phase = nextPhase;
                return;
            }
        }
        
        if (this.playedMoves.size() > 0) {
            this.playedMoves.peekLast(move);
            
            if (move.from == point && move.to == this.pickedPoint) {
                IntStack picked = this.points.getPoint(this.pickedPoint);
                IntStack dest = this.points.getPoint(point);
                if (move.hitsBlot) {
                    // Undoing a hit brings the opponent's checker back from relative 26 onto the
                    // point the mover's checker was lifted from.
                    picked.push(this.points.getPoint(this.toAbsoluteIndex(26)).pop());
                }
                
                dest.push(this.turn);
                this.playedMoves.pop(move);
                this.dice.undoMove(move.pips);
                this.phase = 7;
                return;
            }
        }
        
        // On an unmatched drop the checker goes back, and played moves and dice stay unchanged.
        this.points.getPoint(this.pickedPoint).push(this.turn);
        this.phase = 7;
    }

    public int getGoal() {
        return this.goal;
    }

    public int getRoll() {
        return this.roll;
    }

    /**
     * Absolute index to the mover's relative one.
     */
    public int toCurrentIndex(int point) {
        return toBoardPoint(point, this.turn);
    }

    public int getGamePoints() {
        return this.gamePoints;
    }

    /**
     * Mover-relative index to absolute; inverse of toCurrentIndex.
     */
    public int toAbsoluteIndex(int point) {
        return toPlayerPoint(point, this.turn);
    }

    public DoublingCube getCube() {
        return this.cube;
    }

    /**
     * Counts checkers of either side on the mover's relative -1, which is the same absolute index
     * as the opponent's relative 25.
     */
    public final boolean hasCheckersOnBar() {
        return this.points.getPoint(this.toAbsoluteIndex(-1)).count() > 0;
    }
    
    public final boolean allCheckersHome() {
        return !this.hasCheckersOnBar() && !this.hasCheckersOutside();
    }
    
    /**
     * False whenever hasCheckersOnBar is true; otherwise true when relative 26 or any of relative
     * 19..24 holds a checker of either side.
     */
    public final boolean hasCheckersOutside() {
        if (this.hasCheckersOnBar()) {
            return false;
        }
        
        if (this.points.getPoint(this.toAbsoluteIndex(26)).count() > 0) {
            return true;
        }
        
        for (int point = 19; point < 25; ++point) {
            if (this.points.getPoint(this.toAbsoluteIndex(point)).count() > 0) {
                return true;
            }
        }
        
        return false;
    }

    public int getTurn() {
        return this.turn;
    }

    public PlayerRecord getCurrentPlayer() {
        return this.players[this.turn];
    }

    public PlayerRecord getOpponent() {
        return this.players[(this.turn + 1) % 2];
    }

    public Dice getDice() {
        return this.dice;
    }

    /**
     * A tied roll-off restarts phase 1 with turn 0. A decided roll-off (phase 3) enters phase 7
     * with the roll-off dice. Phases 9 and 12 pass the turn and go to phase 4. Other phases are
     * ignored.
     */
    public void advanceTurn() {
        switch (this.phase) {
        case 2:
            this.turn = 0;
            this.phase = 1;
            return;
            
        case 3:
            this.phase = 7;
            this.computeStrengths();
            return;
            
        // Phase 12 goes to 9 first if moves were played; with none it falls through and passes the
        // turn at once.
        case 12:
            if (this.playedMoves.size() > 0) {
                this.phase = 9;
                return;
            }
            
        case 9:
            this.turn = (this.turn + 1) % 2;
            this.playedMoves.clear();
            this.phase = 4;
            this.roll = 7;
            return;
        }
    }

    /**
     * Allowed only in phase 4, when cube.getValue() is negative or equals the mover, and the
     * multiplier is below 64. The turn then passes to the other side in phase 5.
     */
    public void offerDouble() {
        if (this.phase != 4) {
            return;
        }
        
        int owner = this.cube.getValue();
        if ((owner < 0 || this.turn == owner) && this.cube.getMultiplier() < 64) {
            this.turn = (this.turn + 1) % 2;
            this.phase = 5;
        }
    }

    /**
     * In phase 5, turn is the side that was asked, since offerDouble switched it. The cube value
     * becomes that side, and the turn returns to the offerer in phase 4.
     */
    public void takeDouble() {
        if (this.phase == 5) {
            this.cube.setValue(this.turn);
            this.turn = (this.turn + 1) % 2;
            this.phase = 4;
        }
    }

    /**
     * Refusing a double switches the turn back to the offerer, who scores the cube multiplier.
     * Phase and cube are then set by the same rules as in applyResignation.
     */
    public void dropDouble() {
        int value;
        if (this.phase == 5) {
            this.turn = (this.turn + 1) % 2;
            PlayerRecord player = this.getCurrentPlayer();
            this.gamePoints = this.cube.getMultiplier();
            player.score += this.gamePoints;
            this.phase = (player.score >= this.goal) ? 11 : 10;
            
            value = (player.score == this.goal - 1) ? this.turn : -1;
            this.cube.reset(value);
        }
    }

    public void clearResignation() {
        this.pendingResignation = -1;
    }

    public boolean hasPendingResignation() {
        return this.pendingResignation != -1;
    }

    public int getPickedPoint() {
        return this.pickedPoint;
    }

    public MoveList getCandidateMoves() {
        return this.candidateMoves;
    }

    public MoveList getPlayedMoves() {
        return this.playedMoves;
    }

}
