/*
 * Works out backgammon move legality for both sides on one shared Position: it flags movable
 * source points and reachable destinations, splits a chosen move into per-die hop labels, and
 * scores positions by pip counts and checker placement. Board points are indices 0-23. The mover
 * (owner 0) moves toward higher indices, enters from index 24 and bears off to 24. The opponent
 * (owner 1) moves toward lower indices, enters from 26 and bears off to 26. Many methods read the
 * controller's entered flags, which pipCountFor(true) sets as a side effect, so call order changes
 * results.
 */
package qnext.external.services.backgammon.moves;

import qnext.external.services.backgammon.BackgammonPanel;

/**
 * Keeps no state beyond the two references. Every method reads and writes through position.model
 * and position's work arrays, so one instance is bound to one Position.
 */
public class HomeGameMoveGenerator {
	/**
	 * Shared board: model.points and model.dice are read, while the movable, reachable, dice and
	 * labels arrays are written by the generators below.
	 */
	Position position;
	/**
	 * Only its gameController is used, whose moverEntered and opponentEntered flags gate entry and
	 * bear-off logic.
	 */
	BackgammonPanel game;

	public HomeGameMoveGenerator( Position position, BackgammonPanel game ) {
		this.game = game;
		this.position = position;
	}

	/**
	 * Tells whether a side may bear off. That side's entered flag must be set, and none of its
	 * checkers may remain outside its home stretch. For forward, home is points 18-23, so any
	 * owner-0 checker on 0-17 fails. For the opponent, home is points 0-5, so any owner-1 checker
	 * on 6-23 fails. Checkers still at 24 or 26 are covered by the flag, not by the scan.
	 */
	public boolean allHome( boolean forward ) {
		int index;
		if ( forward ) {
			if ( !game.gameController.moverEntered ) {
				return false;
			}
			for( index = 0; index < 18; index++){
				if(position.model.points[index].count != 0 && position.model.points[index].owner == 0) return false;
			}
			return true;
		} else {
			if ( !game.gameController.opponentEntered ) {
				return false;
			}
			for( index = 6; index < 24; index++){
				if(position.model.points[index].count != 0 && position.model.points[index].owner == 1) return false;
			}
			return true;
		}
	}

	/**
	 * Flags each mover source point that has a playable unused die. It returns the number of
	 * playable (source, die) pairs, not distinct checkers, so a point playable with both dice adds
	 * 2. Flags are only set, never cleared, so movable must be reset before the call. Example:
	 * dice 3 and 5, a mover checker on 10, and points 13 and 15 open gives movable[10] true and a
	 * return of 2.
	 */
	public int markMoves() {
		int checkerCount = 0;
		boolean isAllHome = this.allHome( true );
		// Entry from index 24 is only tried before bearing off. A die of value v enters on point
		// v-1, so a 1 lands on point 0.
		if ( !isAllHome ) {
			if ( position.model.points[24].count > 0 ) {
				for( byte index = 0; index < 4; ++index ) {
					if ( !position.model.dice.isUsed( index ) ) {
						byte dest = (byte) ( position.model.dice.values[index] - 1 );
						if ( position.model.points[dest].isOpenForMover() ) {
							position.movable[24] = true;
							++checkerCount;
						}
					}
				}
			}
		}
		for( byte from = 0; from < 24; from++ ) {
			// A non-zero count together with owner != 1 selects the mover's checkers.
			if ( position.model.points[from].count != 0 && position.model.points[from].owner != 1 ) {
				for( byte dieIdx = 0; dieIdx < 4; dieIdx++ ) {
					if ( !position.model.dice.isUsed( dieIdx ) ) {
						byte to = (byte) ( from + position.model.dice.values[dieIdx] );
						// Once all are home, landing exactly on 24 is a bear-off checked through
						// points[24]. Overshooting 24 is allowed only when isPathClear finds no
						// mover checker on a lower home point.
						if ( isAllHome ) {
							if ( to <= 24 ) {
								if ( position.model.points[to].isOpenForMover() ) {
									position.movable[from] = true;
									checkerCount++;
								}
							} else if ( isPathClear( (byte) from, true ) ) {
								position.movable[from] = true;
								checkerCount++;
							}
						} else {
							// Before all are home, a move must stay on the board, so index 24 is
							// not a valid target.
							if ( to <= 23 ) {
								if ( position.model.points[to].isOpenForMover() ) {
									position.movable[from] = true;
									checkerCount++;
								}
							}
						}
					}
				}
			}
		}
		return checkerCount;
	}

	/**
	 * Decides whether a bear-off with a die larger than needed is allowed. Forward scans home
	 * points from 18 up to just below startPos for any point whose owner is 0. Backward scans from
	 * 5 down to just above startPos for owner 1. Only the owner field is tested, not the count.
	 * Example: forward from 21 scans 18, 19 and 20; with startPos 18 the loop is empty and the
	 * result is true.
	 */
	public boolean isPathClear( byte startPos, boolean forward ) {
		byte index = 0;
		if ( forward ) {
			for( index = 18; index < startPos; ++index ) {
				if ( position.model.points[index].owner == 0 ) {
					return false;
				}
			}
			return true;
		} else {
			for( index = 5; index > startPos; --index ) {
				if ( position.model.points[index].owner == 1 ) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Mirror of markMoves for owner 1 moving toward lower indices. Entry is from index 26 onto
	 * point 24 minus the die, and bear-off lands on -1. The return value has the same (source,
	 * die) meaning, and movable is again only set to true.
	 */
	public int markMovesOpponent() {
		int checkerCount = 0;
		boolean isAllHome = this.allHome( false );
		if ( !isAllHome ) {
			if ( position.model.points[26].count > 0 ) {
				for( byte index = 0; index < 4; ++index ) {
					if ( !position.model.dice.isUsed( index ) ) {
						// A 6 enters on point 18 and a 1 on point 23.
						byte dest = (byte) ( 24 - position.model.dice.values[index] );
						if ( position.model.points[dest].isOpenForOpponent() ) {
							position.movable[26] = true;
							++checkerCount;
						}
					}
				}
			}
		}
		for( byte index1 = 0; index1 < 24; ++index1 ) {
			if ( position.model.points[index1].count != 0 && position.model.points[index1].owner != 0 ) {
				for( byte index2 = 0; index2 < 4; ++index2 ) {
					if ( !position.model.dice.isUsed( (byte) index2 ) ) {
						byte index3 = (byte) ( index1 - position.model.dice.values[index2] );
						if ( isAllHome ) {
							// An exact bear-off lands on -1 and needs no landing check. A larger
							// overshoot is allowed only when no opponent checker sits on a higher
							// home point. Example: from point 2, a 3 gives -1 and a 5 gives -3.
							if ( index3 == -1 ) {
								position.movable[index1] = true;
								++checkerCount;
							} else if ( index3 > -1 ) {
								if ( position.model.points[index3].isOpenForOpponent() ) {
									position.movable[index1] = true;
									++checkerCount;
								}
							} else if ( isPathClear( (byte) index1, false ) ) {
								position.movable[index1] = true;
								++checkerCount;
							}
						} else {
							if ( index3 >= 0 ) {
								if ( position.model.points[index3].isOpenForOpponent() ) {
									position.movable[index1] = true;
									++checkerCount;
								}
							}
						}
					}
				}
			}
		}
		return checkerCount;
	}

	/**
	 * Marks in reachable every point the mover checker at from can reach with the remaining dice,
	 * singly or combined, and returns how many candidates succeeded. Every bear-off marks index
	 * 24, so the count can exceed the number of distinct flagged points. reachable is only set,
	 * never cleared.
	 */
	public int countDestinations( byte from ) {
		int count = 0;
		boolean homeReached = this.allHome( true );
		// Once the mover has entered, index 24 is only a bear-off target, so asking for
		// destinations from it returns 0.
		if ( !this.game.gameController.moverEntered || from != 24 ) {
			// Fills position.dice with candidate distances; -1 marks an empty slot.
			this.computeDiceSequence( from, true, homeReached );
			for( byte slot = 0; slot < 4; ++slot ) {
				if ( this.position.dice[slot] >= 0 ) {
					byte to;
					// From 24, a distance d enters on point d-1, matching the entry rule in
					// markMoves.
					if ( from == 24 ) {
						to = (byte) ( this.position.dice[slot] - 1 );
					} else {
						to = (byte) ( from + this.position.dice[slot] );
					}
					// to can pass 24 when a combined distance is used. The byte still holds it,
					// since from is at most 24 and the largest total is 24.
					if ( homeReached && to == 24 ) {
						this.position.reachable[24] = true;
						++count;
					} else if ( homeReached && to > 24 ) {
						if ( this.isPathClear( from, true ) ) {
							this.position.reachable[24] = true;
							++count;
						}
					} else if ( to <= 23 && this.position.model.points[to].isOpenForMover() ) {
						this.position.reachable[to] = true;
						++count;
					}
				}
			}
		}
		return count;
	}

	/**
	 * Mirror of countDestinations for the opponent. Entry from 26 lands on 24 minus the distance,
	 * exact bear-off is -1, and every bear-off marks reachable[26].
	 */
	public int countDestinationsOpponent( byte from ) {
		int count = 0;
		boolean homeReached = this.allHome( false );
		if ( !this.game.gameController.opponentEntered || from != 26 ) {
			this.computeDiceSequence( from, false, homeReached );
			for( byte slot = 0; slot < 4; ++slot ) {
				if ( this.position.dice[slot] >= 0 ) {
					byte to;
					if ( from == 26 ) {
						to = (byte) ( 24 - this.position.dice[slot] );
					} else {
						to = (byte) ( from - this.position.dice[slot] );
					}
					if ( homeReached && to == -1 ) {
						this.position.reachable[26] = true;
						++count;
					} else if ( homeReached && to < -1 ) {
						if ( this.isPathClear( from, false ) ) {
							this.position.reachable[26] = true;
							++count;
						}
					} else if ( to >= 0 && this.position.model.points[to].isOpenForOpponent() ) {
						this.position.reachable[to] = true;
						++count;
					}
				}
			}
		}
		return count;
	}

	/**
	 * Builds in position.dice the distances one checker at from may travel this turn. All four
	 * slots are reset to -1 first, so stale values never survive. With doubles it stores running
	 * totals of unused dice, stopping at the first landing that fails isPointOk or, when bearing
	 * off, canStack. Example: double 3s, all unused, nothing in the way gives 3, 6, 9, 12. With
	 * distinct dice it stores each unused value and then their sum.
	 */
	public void computeDiceSequence( byte from, boolean forward, boolean homeReached ) {
		byte total = 0;
		int filled = 0;
		byte die;
		for( die = 0; die < 4; ++die ) {
			this.position.dice[die] = -1;
		}
		// Opponent moves under autoMove skip combined totals and list each unused die value on its
		// own.
		if ( forward || !this.position.autoMove ) {
			if ( this.position.model.dice.values[0] == this.position.model.dice.values[1] ) {
				for( die = 0; die < 4; ++die ) {
					if ( !this.position.model.dice.isUsed( die ) ) {
						total += this.position.model.dice.values[die];
						if ( !this.isPointOk( from, total, forward, homeReached ) ) {
							break;
						}
						// The first total is a single die and needs no stacking check; later
						// totals must pass canStack when bearing off.
						if ( filled > 0 && homeReached && !this.canStack( forward, from, this.position.model.dice.values[die], total ) ) {
							break;
						}
						this.position.dice[filled++] = total;
					}
				}
			} else {
				for( die = 0; die < 4; ++die ) {
					if ( !this.position.model.dice.isUsed( die ) ) {
						this.position.dice[filled++] = this.position.model.dice.values[die];
						// The sum is tried once, as soon as two singles are stored.
						if ( filled == 2 ) {
							total = (byte) ( this.position.dice[0] + this.position.dice[1] );
							// When bearing off, the sum is dropped if neither die order can be
							// stacked, leaving only the two singles.
							if ( homeReached && !this.canStack( forward, from, this.position.model.dice.values[0], total ) && !this.canStack( forward, from, this.position.model.dice.values[1], total ) ) {
								break;
							}
							// The sum is kept when at least one first hop is not blocked by two or
							// more opponent checkers and the final point passes isPointOk.
							// Example: from 3 with dice 2 and 5, the hops land on 5 and 8 and the
							// sum on 10. dice becomes 2, 5, 7 if 10 holds no opponent checker and
							// 5 or 8 is not blocked.
							if ( ( !this.isBlocked( from, this.position.dice[0], forward ) || !this.isBlocked( from, this.position.dice[1], forward ) ) && this.isPointOk( from, total, forward, homeReached ) ) {
								this.position.dice[filled] = total;
							}
						}
					}
				}
			}
		} else {
			for( die = 0; die < 4; ++die ) {
				if ( !this.position.model.dice.isUsed( die ) ) {
					this.position.dice[filled++] = this.position.model.dice.values[die];
				}
			}
		}
	}

	/**
	 * Tests whether travelling steps from from ends on an allowed point. Past the board end, the
	 * answer depends only on homeReached: allowed when bearing off, refused otherwise. On the
	 * board, a point is refused when it holds any opponent checker, even one, which is stricter
	 * than isBlocked's two-checker rule. Example: forward from 20 with 5 steps gives 25, true only
	 * when homeReached.
	 */
	public boolean isPointOk( byte from, byte steps, boolean forward, boolean homeReached ) {
		byte to;
		if ( forward ) {
			if ( from == 24 ) {
				to = (byte) ( steps - 1 );
			} else {
				to = (byte) ( from + steps );
			}
			if ( homeReached ) {
				if ( to > 23 ) {
					return true;
				}
			} else if ( to > 23 ) {
				return false;
			}
			if ( to > 23 ) {
				to = 24;
			}
			if ( this.position.model.points[to].owner == 1 && this.position.model.points[to].count > 0 ) {
				return false;
			}
		} else {
			// From 26 the opponent enters on point 24 minus steps; from anywhere else it moves
			// toward lower indices.
			if ( from == 26 ) {
				to = (byte) ( 24 - steps );
			} else {
				to = (byte) ( from - steps );
			}
			if ( homeReached ) {
				if ( to <= -1 ) {
					return true;
				}
			} else if ( to < 0 ) {
				return false;
			}
			if ( to < 0 ) {
				to = 26;
			}
			if ( this.position.model.points[to].owner == 0 && this.position.model.points[to].count > 0 ) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Decides whether a combined distance total, built from die values of die, can be used to bear
	 * off from from. Totals that do not pass the bear-off point are always accepted. An
	 * overshooting total needs a clear path and a single checker on from. When more than one die
	 * is involved, it also needs a clear path from each intermediate landing still on the board.
	 * Example: forward from 20 with total 4 reaches exactly 24 and returns true at once.
	 */
	boolean canStack( boolean forward, byte from, byte die, byte total ) {
		byte step;
		byte point;
		if ( forward ) {
			if ( from + total <= 24 ) {
				return true;
			}
			if ( !this.isPathClear( from, true ) ) {
				return false;
			}
			if ( this.position.model.points[from].count > 1 ) {
				return false;
			}
			if ( total > die ) {
				// Checks landings one, two and three die lengths from from; landings past the
				// board end are skipped.
				for( step = 1; step < 4; ++step ) {
					point = (byte) ( from + die * step );
					if ( point < 24 && !this.isPathClear( point, true ) ) {
						return false;
					}
				}
				return true;
			}
		} else {
			if ( from - total >= 0 ) {
				return true;
			}
			if ( !this.isPathClear( from, false ) ) {
				return false;
			}
			if ( this.position.model.points[from].count > 1 ) {
				return false;
			}
			if ( total > die ) {
				// Backward landings at or below -1 are skipped, mirroring the forward case.
				for( step = 1; step < 4; ++step ) {
					point = (byte) ( from - die * step );
					if ( point >= 0 && !this.isPathClear( point, false ) ) {
						return false;
					}
				}
				return true;
			}
		}
		return true;
	}

	/**
	 * Reports whether a single die hop lands on a point holding two or more checkers of the other
	 * side. Hops that leave the board are never blocked here. Example: forward from 24 with a 4
	 * checks point 3.
	 */
	public boolean isBlocked( byte from, byte die, boolean forward ) {
		byte to;
		if ( forward ) {
			if ( from == 24 ) {
				to = (byte) ( die - 1 );
			} else {
				to = (byte) ( from + die );
			}
			if ( to > 23 ) {
				return false;
			}
			if ( this.position.model.points[to].owner == 1 && this.position.model.points[to].count > 1 ) {
				return true;
			}
		} else {
			if ( from == 26 ) {
				to = (byte) ( 24 - die );
			} else {
				to = (byte) ( from - die );
			}
			if ( to < 0 ) {
				return false;
			}
			if ( this.position.model.points[to].owner == 0 && this.position.model.points[to].count > 1 ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Turns a move string into per-die hop labels in position.labels. It returns true when one
	 * unused die covers the whole distance, leaving every label empty. Otherwise it picks a
	 * builder by doubles versus mixed dice and by whether to is a bear-off index. For bear-offs it
	 * returns that builder's result; for the other two builders it returns false. Labels are
	 * cleared first so no hop from an earlier move survives.
	 */
	public boolean parseMove( String move, boolean forward ) {
		byte from = this.position.frame.parseFrom( move );
		byte to = this.position.frame.parseTo( move );
		byte dist = this.distance( from, to );
		int count = 0;
		for( byte label = 0; label < 4; ++label ) {
			this.position.labels[label] = "";
		}
		if ( this.usesDie( dist ) ) {
			return true;
		}
		if ( this.position.model.dice.values[0] == this.position.model.dice.values[1] ) {
			if ( to == 26 || to == 24 ) {
				return this.buildMoveChain( from, to, dist );
			}
			this.buildDoubleMoves( from, to, dist );
		} else {
			if ( to == 26 || to == 24 ) {
				return this.buildSingleMove( from, to, dist );
			}
			this.buildMixedMoves( from, to, dist );
		}
		return false;
	}

	/**
	 * Splits a mixed-dice bear-off into two hops. From points above 17, the mover moves up toward
	 * 24. From lower points, the dice are negated for the opponent moving down toward 26. If
	 * either die alone would pass the end (above 24, or to -1 or below), one direct label is
	 * written and true is returned. Example: mover on 19 with 2 and 3, when 21 is reachable, gives
	 * labels 19 to 21 and 21 to 24.
	 */
	public boolean buildSingleMove( byte from, byte to, byte distance ) {
		byte first;
		byte second;
		if ( from > 17 ) {
			first = this.position.model.dice.values[0];
			second = this.position.model.dice.values[1];
		} else {
			first = (byte) ( -this.position.model.dice.values[0] );
			second = (byte) ( -this.position.model.dice.values[1] );
		}
		if ( from + first > 24 || from + second > 24 || from + first <= -1 || from + second <= -1 ) {
			if ( from > 17 ) {
				this.position.labels[0] = this.position.frame.formatMove( from, 24 );
			} else {
				this.position.labels[0] = this.position.frame.formatMove( from, 26 );
			}
			return true;
		}
		// reachable must already hold this checker's destinations, as set by countDestinations or
		// countDestinationsOpponent.
		if ( this.position.reachable[from + first] ) {
			this.position.labels[0] = this.position.frame.formatMove( from, from + first );
			if ( from > 17 ) {
				this.position.labels[1] = this.position.frame.formatMove( from + first, 24 );
			} else {
				this.position.labels[1] = this.position.frame.formatMove( from + first, 26 );
			}
		} else {
			this.position.labels[0] = this.position.frame.formatMove( from, from + second );
			if ( from > 17 ) {
				this.position.labels[1] = this.position.frame.formatMove( from + second, 24 );
			} else {
				this.position.labels[1] = this.position.frame.formatMove( from + second, 26 );
			}
		}
		return false;
	}

	/**
	 * Counts pips between two indices, treating 24 and 26 as entry points when they are the source
	 * and as bear-off points when they are the target. Examples: 24 to 4 is 5, 26 to 20 is 4, 3 to
	 * 26 is 4, and 20 to 24 is 4.
	 */
	public byte distance( byte from, byte to ) {
		byte result = 0;
		if ( from == 24 ) {
			result = (byte) ( to + 1 );
		} else if ( from == 26 ) {
			result = (byte) ( 24 - to );
		} else if ( to == 26 ) {
			result = (byte) ( from + 1 );
		} else if ( to == 24 ) {
			result = (byte) ( 24 - from );
		} else {
			result = (byte) Math.abs( from - to );
		}
		return result;
	}

	/**
	 * Splits a doubles bear-off into equal hops of one die each. It labels hops until the next hop
	 * would leave the board, then writes one final hop to 24 or 26. Example: mover from 15 with
	 * double 3s gives 15 to 18, 18 to 21, 21 to 24. If the very first hop already leaves the
	 * board, it writes nothing and returns true.
	 */
	public boolean buildMoveChain( byte from, byte to, byte distance ) {
		byte labelIndex = 0;
		byte current = from;
		byte step = this.directionStep( from, to );
		byte move;
		if ( current + step < 24 && current + step > -1 ) {
			for( move = 0; move < 4; ++move ) {
				this.position.labels[labelIndex++] = this.position.frame.formatMove( current, current + step );
				if ( current + step + step >= 24 ) {
					this.position.labels[labelIndex] = this.position.frame.formatMove( current + step, 24 );
					break;
				}
				if ( current + step + step <= -1 ) {
					this.position.labels[labelIndex] = this.position.frame.formatMove( current + step, 26 );
					break;
				}
				current += step;
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Splits an on-board doubles move into distance divided by the die value hops. The first hop
	 * is special when entering: from 24 it lands on step-1, and from 26 on 24+step, with step
	 * negative there. Example: from 24 to 8 with double 3s, distance 9 gives three hops: 24 to 2,
	 * 2 to 5, 5 to 8.
	 */
	public void buildDoubleMoves( byte from, byte to, byte distance ) {
		byte labelIndex = 0;
		int moves = distance / this.position.model.dice.values[0];
		byte current = from;
		byte step = this.directionStep( from, to );
		for( byte move = 0; move < moves; ++move ) {
			if ( to == 26 && move == moves - 1 ) {
				this.position.labels[labelIndex] = this.position.frame.formatMove( (int) current, (int) to );
			} else if ( to == 24 && move == moves - 1 ) {
				this.position.labels[labelIndex] = this.position.frame.formatMove( (int) current, (int) to );
			} else if ( from == 26 && move == 0 ) {
				this.position.labels[labelIndex] = this.position.frame.formatMove( from, 24 + step );
				current = (byte) ( 24 + step );
			} else if ( from == 24 && move == 0 ) {
				this.position.labels[labelIndex] = this.position.frame.formatMove( from, step - 1 );
				current = (byte) ( step - 1 );
			} else {
				this.position.labels[labelIndex] = this.position.frame.formatMove( current, current + step );
				current += step;
			}
			++labelIndex;
		}
	}

	/**
	 * Splits a two-die move into two labels, putting first the die whose first landing is flagged
	 * in reachable, and otherwise the second die. Entering and bear-off moves use their own index
	 * arithmetic; plain board moves negate both dice when from is above to. Example: from 10 to 3
	 * with 3 and 4 gives 10 to 7 and 7 to 3 if reachable[7], else 10 to 6 and 6 to 3.
	 */
	public void buildMixedMoves( byte from, byte to, byte distance ) {
		byte first = this.position.model.dice.values[0];
		byte second = this.position.model.dice.values[1];
		if ( from == 24 ) {
			if ( this.position.reachable[first - 1] ) {
				this.position.labels[0] = this.position.frame.formatMove( from, first - 1 );
				this.position.labels[1] = this.position.frame.formatMove( first - 1, first - 1 + second );
			} else {
				this.position.labels[0] = this.position.frame.formatMove( from, second - 1 );
				this.position.labels[1] = this.position.frame.formatMove( second - 1, second - 1 + first );
			}
		} else if ( from == 26 ) {
			if ( this.position.reachable[24 - first] ) {
				this.position.labels[0] = this.position.frame.formatMove( from, 24 - first );
				this.position.labels[1] = this.position.frame.formatMove( 24 - first, 24 - first - second );
			} else {
				this.position.labels[0] = this.position.frame.formatMove( from, 24 - second );
				this.position.labels[1] = this.position.frame.formatMove( 24 - second, 24 - second - first );
			}
		} else if ( to == 26 ) {
			if ( this.position.reachable[from - first] ) {
				this.position.labels[0] = this.position.frame.formatMove( from, from - first );
				this.position.labels[1] = this.position.frame.formatMove( from - first, 26 );
			} else {
				this.position.labels[0] = this.position.frame.formatMove( from, from - second );
				this.position.labels[1] = this.position.frame.formatMove( from - second, 26 );
			}
		} else if ( to == 24 ) {
			if ( this.position.reachable[from + first] ) {
				this.position.labels[0] = this.position.frame.formatMove( from, from + first );
				this.position.labels[1] = this.position.frame.formatMove( from + first, 24 );
			} else {
				this.position.labels[0] = this.position.frame.formatMove( from, from + second );
				this.position.labels[1] = this.position.frame.formatMove( from + second, 24 );
			}
		} else {
			if ( from > to ) {
				first = (byte) ( -this.position.model.dice.values[0] );
				second = (byte) ( -this.position.model.dice.values[1] );
			}
			if ( this.position.reachable[from + first] ) {
				this.position.labels[0] = this.position.frame.formatMove( from, from + first );
				this.position.labels[1] = this.position.frame.formatMove( from + first, from + first + second );
			} else {
				this.position.labels[0] = this.position.frame.formatMove( from, from + second );
				this.position.labels[1] = this.position.frame.formatMove( from + second, from + first + second );
			}
		}
	}

	/**
	 * True when an unused die equals value exactly, which lets parseMove treat the move as a
	 * single hop.
	 */
	public boolean usesDie( byte value ) {
		for( byte die = 0; die < 4; ++die ) {
			if ( !this.position.model.dice.isUsed( die ) && this.position.model.dice.values[die] == value ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns one die length signed by direction: negative toward 26 or when moving down, positive
	 * when entering from 24 or moving up. A source of 26 falls to the last branch, because every
	 * board target is below it.
	 */
	public byte directionStep( byte from, byte to ) {
		byte step = 0;
		if ( to == 26 ) {
			step = (byte) ( -this.position.model.dice.values[0] );
		} else if ( from == 24 ) {
			step = this.position.model.dice.values[0];
		} else if ( from < to ) {
			step = this.position.model.dice.values[0];
		} else {
			step = (byte) ( -this.position.model.dice.values[0] );
		}
		return step;
	}

	/**
	 * Reports whether the mover has any legal single-die move, returning on the first one found.
	 * When all are home, it scans only points 18-23, accepting exact bear-offs, overshoots with a
	 * clear path, and open landings. Otherwise it tries entry while moverEntered is unset, then
	 * every owner-0 point whose landing stays on the board and is open.
	 */
	public boolean hasHomeMove() {
		boolean homeReached = this.allHome( true );
		for( byte die = 0; die < 4; ++die ) {
			if ( !this.position.model.dice.isUsed( die ) ) {
				byte value = this.position.model.dice.values[die];
				byte point;
				if ( homeReached ) {
					for( point = 18; point < 24; ++point ) {
						if ( this.position.model.points[point].owner == 0 ) {
							if ( point + value == 24 ) {
								return true;
							}
							if ( point + value > 24 ) {
								if ( this.isPathClear( point, true ) ) {
									return true;
								}
							} else if ( this.position.model.points[point + value].isOpenForMover() ) {
								return true;
							}
						}
					}
				} else {
					if ( !this.game.gameController.moverEntered && this.position.model.points[value - 1].isOpenForMover() ) {
						return true;
					}
					for( point = 0; point < 24; ++point ) {
						if ( this.position.model.points[point].owner == 0 && point + value <= 23 && this.position.model.points[point + value].isOpenForMover() ) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Mirror of hasHomeMove for owner 1. Home is points 0-5, an exact bear-off lands on -1, and
	 * entry while opponentEntered is unset lands on 24 minus the die.
	 */
	public boolean hasOpponentMove() {
		boolean homeReached = this.allHome( false );
		for( byte die = 0; die < 4; ++die ) {
			if ( !this.position.model.dice.isUsed( die ) ) {
				byte value = this.position.model.dice.values[die];
				byte point;
				if ( homeReached ) {
					for( point = 0; point < 6; ++point ) {
						if ( this.position.model.points[point].owner == 1 ) {
							if ( point - value == -1 ) {
								return true;
							}
							if ( point - value < -1 ) {
								if ( this.isPathClear( point, false ) ) {
									return true;
								}
							} else if ( this.position.model.points[point - value].isOpenForOpponent() ) {
								return true;
							}
						}
					}
				} else {
					if ( !this.game.gameController.opponentEntered && this.position.model.points[24 - value].isOpenForOpponent() ) {
						return true;
					}
					for( point = 0; point < 24; ++point ) {
						if ( this.position.model.points[point].owner == 1 && point - value >= 0 && this.position.model.points[point - value].isOpenForOpponent() ) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * True when no mover checker sits on any point below point; point 0 always gives false.
	 * Example: with mover checkers only on 5 and 9, point 5 gives true and point 9 gives false.
	 */
	public boolean noOwnCheckersBelow( byte point ) {
		if ( point == 0 ) {
			return false;
		}
		for( byte below = (byte) ( point - 1 ); below >= 0; --below ) {
			if ( this.position.model.points[below].owner == 0 && this.position.model.points[below].count != 0 ) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when contact is over: the lowest mover checker is at or above the highest opponent
	 * checker, so the two sides, moving in opposite directions, can no longer meet. It is false
	 * until moverEntered is set. Example: lowest mover checker on 10 and highest opponent on 7
	 * gives true; an opponent on 12 gives false. A side with no board checkers leaves its bound at
	 * 0.
	 */
	public boolean isBearOffReady() {
		byte lowestOwn = 0;
		byte highestOpponent = 0;
		byte point;
		if ( !this.game.gameController.moverEntered ) {
			return false;
		}
		for( point = 0; point < 24; ++point ) {
			if ( this.position.model.points[point].owner == 0 && this.position.model.points[point].count != 0 ) {
				lowestOwn = point;
				break;
			}
		}
		for( point = 23; point >= 0; --point ) {
			if ( this.position.model.points[point].owner == 1 && this.position.model.points[point].count != 0 ) {
				highestOpponent = point;
				break;
			}
		}
		if ( highestOpponent > lowestOwn ) {
			return false;
		}
		return true;
	}

	/**
	 * Sums the unused dice, positive when dice.player is 1 and negative otherwise, so callers can
	 * add it to a pip difference. Example: unused 4 and 6 for player 0 gives -10.
	 */
	public int diceSum() {
		int sum = 0;
		for( byte die = 0; die < 4; ++die ) {
			if ( !this.position.model.dice.isUsed( die ) ) {
				sum += this.position.model.dice.values[die];
			}
		}
		if ( this.position.model.dice.player == 1 ) {
			return sum;
		}
		return -sum;
	}

	/**
	 * Counts the unused dice, with the same sign rule as diceSum.
	 */
	public int diceCount() {
		int count = 0;
		for( byte die = 0; die < 4; ++die ) {
			if ( !this.position.model.dice.isUsed( die ) ) {
				++count;
			}
		}
		if ( this.position.model.dice.player == 1 ) {
			return count;
		}
		return -count;
	}

	/**
	 * Counts checkers rather than pip distance: the count stored at index 25 (27 for the opponent)
	 * plus every board checker of that side. isAcceptable uses it for a checker difference.
	 */
	public int pipCount( boolean mover ) {
		int total = 0;
		byte point;
		if ( mover ) {
			total = this.position.model.points[25].count;
			for( point = 0; point < 24; ++point ) {
				if ( this.position.model.points[point].count != 0 && this.position.model.points[point].owner != 1 ) {
					total += this.position.model.points[point].count;
				}
			}
			return total;
		}
		total = this.position.model.points[27].count;
		for( point = 0; point < 24; ++point ) {
			if ( this.position.model.points[point].count != 0 && this.position.model.points[point].owner != 0 ) {
				total += this.position.model.points[point].count;
			}
		}
		return total;
	}

	/**
	 * Refuses positions where the opponent is too far ahead. pipDiff is opponent pips minus mover
	 * pips plus the signed remaining dice total; checkerDiff is the same for checker counts and
	 * remaining dice count. With contact over, it refuses on more than 15 pips, 4 or more
	 * checkers, or 5 or more pips once the mover has at most 4 checkers. In any phase, more than
	 * 56 pips refuses. Example: contact over and pipDiff 16 gives false.
	 */
	public boolean isAcceptable() {
		int remainingDice = this.diceCount();
		int remainingPips = this.diceSum();
		int pipDiff = this.pipCountFor( false ) - this.pipCountFor( true ) + remainingPips;
		int checkerDiff = this.pipCount( false ) - this.pipCount( true ) + remainingDice;
		if ( this.isBearOffReady() ) {
			if ( pipDiff > 15 ) {
				return false;
			}
			if ( checkerDiff >= 4 ) {
				return false;
			}
			if ( this.pipCount( true ) <= 4 && pipDiff >= 5 ) {
				return false;
			}
		}
		if ( pipDiff > 56 ) {
			return false;
		}
		return true;
	}

	public boolean isWinning() {
		// && binds before ||, so the result is true when contact is over and pipDiff exceeds 15,
		// or in any phase when it exceeds 56. Example: mover 120 pips, opponent 80 and diceSum -7
		// give 47, which is true only if contact is over.
		int pipDiff = this.pipCountFor( true ) - this.pipCountFor( false ) - this.diceSum();
		return this.isBearOffReady() && pipDiff > 15 || pipDiff > 56;
	}

	/**
	 * Triples value when the mover's weighted count on points 0-5 exceeds the opponent's pip
	 * count, doubles it when the mover's weighted count on points 0-17 does, and otherwise leaves
	 * it unchanged. The triple test runs first. Example: value 2, opponent pips 30 and
	 * countHighPoints 35 give 6.
	 */
	public int adjustForGammon( int value ) {
		int opponentPips = this.pipCountFor( false );
		if ( this.countHighPoints( true ) > opponentPips ) {
			return value * 3;
		}
		if ( opponentPips < this.weightedPips( true ) ) {
			return value * 2;
		}
		return value;
	}

	/**
	 * True when the controller's stakeMultiplier, after adjustForGammon, is at most limit.
	 */
	public boolean isWithinLimit( int limit ) {
		if ( this.adjustForGammon( this.position.frame.gameController.stakeMultiplier ) > limit ) {
			return false;
		}
		return true;
	}

	/**
	 * Weights each checker on the first six points of its side's route by the distance needed to
	 * leave that stretch. A mover checker on point p counts 6-p; an opponent checker on 18+i
	 * counts i+1. Example: two mover checkers on point 1 add 10.
	 */
	public int countHighPoints( boolean mover ) {
		int total = 0;
		byte point;
		if ( mover ) {
			for( point = 0; point < 6; ++point ) {
				if ( this.position.model.points[point].owner == 0 && this.position.model.points[point].count != 0 ) {
					total += this.position.model.points[point].count * ( 6 - point );
				}
			}
			return total;
		}
		for( point = 0; point < 6; ++point ) {
			if ( this.position.model.points[point + 18].owner == 1 && this.position.model.points[point + 18].count != 0 ) {
				total += this.position.model.points[point + 18].count * ( point + 1 );
			}
		}
		return total;
	}

	/**
	 * Mover checkers on points 0-17 count 18 minus their point, their distance to point 18.
	 * Opponent checkers on points 6-23 count their point index. Example: three mover checkers on
	 * 12 add 18.
	 */
	public int weightedPips( boolean mover ) {
		int total = 0;
		byte point;
		if ( mover ) {
			for( point = 0; point < 18; ++point ) {
				if ( this.position.model.points[point].owner == 0 && this.position.model.points[point].count != 0 ) {
					total += this.position.model.points[point].count * ( 18 - point );
				}
			}
			return total;
		}
		for( point = 6; point < 24; ++point ) {
			if ( this.position.model.points[point].owner == 1 && this.position.model.points[point].count != 0 ) {
				total += this.position.model.points[point].count * point;
			}
		}
		return total;
	}

	/**
	 * True when a side has any checker on the first six points of its route: 0-5 for the mover,
	 * 18-23 for the opponent.
	 */
	public boolean hasBackCheckers( boolean mover ) {
		byte point;
		if ( mover ) {
			for( point = 0; point < 6; ++point ) {
				if ( this.position.model.points[point].count != 0 && this.position.model.points[point].owner == 0 ) {
					return true;
				}
			}
			return false;
		}
		for( point = 0; point < 6; ++point ) {
			if ( this.position.model.points[point + 18].count != 0 && this.position.model.points[point + 18].owner == 1 ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Validates a move from from to to. Moves out of 24 or 26 depend only on the matching entered
	 * flag being set; moves into 24 or 26 are allowed only while it is unset. Other moves must
	 * lower the index when descending and raise it otherwise, so a move to the same point is
	 * refused.
	 */
	public boolean isDirectionAllowed( byte from, byte to, boolean descending ) {
		if ( from == 24 ) {
			if ( this.game.gameController.moverEntered ) {
				return true;
			}
			return false;
		}
		if ( from == 26 ) {
			if ( this.game.gameController.opponentEntered ) {
				return true;
			}
			return false;
		}
		if ( to == 24 ) {
			if ( this.game.gameController.moverEntered ) {
				return false;
			}
			return true;
		}
		if ( to == 26 ) {
			if ( this.game.gameController.opponentEntered ) {
				return false;
			}
			return true;
		}
		if ( descending ) {
			if ( to < from ) {
				return true;
			}
		} else if ( to > from ) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the race pip count for one side. A mover checker on p counts 24-p and an opponent
	 * checker counts p+1, matching distance to 24 or 26. Checkers still at 24 or 26 count 24 each
	 * until the entered flag is set. Example: mover checkers on 20 and 22 give 4+2=6.
	 */
	public int pipCountFor( boolean mover ) {
		int total = 0;
		byte point;
		// Starting position: both entry indices full gives 360 for either side, before any flag is
		// touched.
		if ( this.position.model.points[24].count == 15 && this.position.model.points[26].count == 15 ) {
			total = 24 * 15;
			return total;
		}
		// Side effect: a call with mover true sets each entered flag once its index is empty.
		// Calls with mover false never set them, so flags read elsewhere lag until a mover-side
		// call runs.
		if ( mover && !this.game.gameController.moverEntered && this.position.model.points[24].count == 0 ) {
			this.game.gameController.moverEntered = true;
		}
		if ( mover && !this.game.gameController.opponentEntered && this.position.model.points[26].count == 0 ) {
			this.game.gameController.opponentEntered = true;
		}
		if ( mover ) {
			if ( !this.game.gameController.moverEntered ) {
				total = 24 * this.position.model.points[24].count;
			}
			for( point = 0; point < 24; ++point ) {
				if ( this.position.model.points[point].count != 0 && this.position.model.points[point].owner != 1 ) {
					total += ( 24 - point ) * this.position.model.points[point].count;
				}
			}
			return total;
		}
		if ( !this.game.gameController.opponentEntered ) {
			total = 24 * this.position.model.points[26].count;
		}
		for( point = 0; point < 24; ++point ) {
			if ( this.position.model.points[point].count != 0 && this.position.model.points[point].owner != 0 ) {
				total += this.position.model.points[point].count * ( point + 1 );
			}
		}
		return total;
	}

	/**
	 * Scores the opponent's (owner 1) structure, with weights chosen by phase. While contact
	 * remains and the mover is not all home, it rewards long opponent blocks and occupied outer
	 * and middle points, and subtracts checkers still at 26. Once the opponent is all home, it
	 * rewards home checkers and index-26 checkers. Otherwise it rewards home checkers and
	 * subtracts pipWeight and far-back checkers.
	 */
	public final int evaluatePosition( int level ) {
		int homeCheckers = 0;
		int farCheckers = 0;
		int outerCheckers = 0;
		int midCheckers = 0;
		byte homePoints = 0;
		int homePointSum = 0;
		byte farCount = 0;
		int farDistance = 0;
		byte occupiedPoints = 0;
		byte outerPoints = 0;
		byte midPoints = 0;
		int totalDistance = 0;
		byte opponentOnStart = this.position.model.points[26].count;
		byte moverOnStart = this.position.model.points[24].count;
		int pipWeight = 0;
		int blockScore = 0;
		byte point;
		// pipWeight weights each opponent checker on 6-23 by its point index; only the last phase
		// uses it.
		for( point = 6; point < 24; ++point ) {
			if ( this.position.model.points[point].owner == 1 && this.position.model.points[point].count != 0 ) {
				pipWeight += this.position.model.points[point].count * point;
			}
		}
		// Runs of more than three consecutive opponent points add to the block score
		int runLength = 0;
		int runDistance = 0;
		// A run is closed only when an empty or mover point follows it, and runDistance is taken
		// from its last point. Example: opponent on 8, 9, 10 and 11 with 12 empty adds 13 + 4*4 =
		// 29.
		for( point = 5; point < 19; ++point ) {
			if ( this.position.model.points[point].owner == 1 && this.position.model.points[point].count != 0 ) {
				runLength++;
				runDistance = 24 - point;
			} else {
				if ( runLength > 3 ) {
					blockScore += runDistance + runLength * 4;
				}
				runLength = 0;
			}
		}
		// homeCheckers counts opponent checkers on 0-5, the opponent's home stretch.
		for( point = 0; point < 6; ++point ) {
			if ( this.position.model.points[point].owner == 1 && this.position.model.points[point].count != 0 ) {
				homeCheckers += this.position.model.points[point].count;
			}
		}
		for( point = 18; point < 24; ++point ) {
			if ( this.position.model.points[point].owner == 1 && this.position.model.points[point].count != 0 ) {
				farCount += this.position.model.points[point].count;
				farDistance += 24 - point;
			}
		}
		// farCheckers counts opponent checkers on 18-23, the start of the opponent's route.
		for( point = 18; point < 24; ++point ) {
			if ( this.position.model.points[point].owner == 1 && this.position.model.points[point].count != 0 ) {
				farCheckers += this.position.model.points[point].count;
			}
		}
		// Outer points 6-11 and middle points 12-17 are tallied both by checkers and by occupied
		// points. The point tallies feed the contact score; the checker tallies feed the
		// opponent-home score.
		for( point = 6; point < 12; ++point ) {
			if ( this.position.model.points[point].owner == 1 && this.position.model.points[point].count != 0 ) {
				outerCheckers += this.position.model.points[point].count;
				++outerPoints;
			}
		}
		for( point = 12; point < 18; ++point ) {
			if ( this.position.model.points[point].owner == 1 && this.position.model.points[point].count != 0 ) {
				midCheckers += this.position.model.points[point].count;
				++midPoints;
			}
		}
		for( point = 0; point < 6; ++point ) {
			if ( this.position.model.points[point].owner == 1 && this.position.model.points[point].count > 0 ) {
				++homePoints;
				homePointSum += point + 1;
			}
		}
		// Scans all 28 indices, so special indices above 23 holding opponent checkers also count
		// as occupied.
		for( point = 0; point < 28; ++point ) {
			if ( this.position.model.points[point].owner == 1 && this.position.model.points[point].count > 0 ) {
				++occupiedPoints;
				totalDistance += 24 - point;
			}
		}
		int score;
		// The contact phase applies while contact remains and the mover is not all home.
		if ( !this.isBearOffReady() && !this.allHome( true ) ) {
			score = blockScore + outerPoints * 6 + midPoints * 3 + occupiedPoints * 2 - opponentOnStart;
		} else if ( this.allHome( false ) ) {
			// Opponent all home: home checkers weigh 2 and checkers at index 26 weigh 3.
			score = homeCheckers * 2 + this.position.model.points[26].count * 3 - outerCheckers * 3 - midCheckers * 4 - farCheckers * 5;
		} else {
			// Remaining case: each far checker costs 10, on top of pipWeight.
			score = homeCheckers * 2 - pipWeight - farCheckers * 10;
		}
		return score;
	}
}
