/*
 * Fills a FileDeclaration from the clause nodes of a SELECT entry in two passes. validate walks
 * the children in order, taking the file from the file reference child and storing the optional
 * flag, assign device, reserve areas, organization, access mode, locking, padding, delimiter,
 * sharing and split-key names, then applies defaults and consistency checks that write message 35.
 * validateAfterDataDivision resolves the clauses that refer to data items: assign targets and file
 * name, prime and alternate keys, and file status items. Both passes use the file field, which
 * validate sets.
 */
package com.cymevel.cobol.compiler.ast.statements;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.IOperand;
import com.cymevel.cobol.compiler.ast.AstAbstractDataItemReference;
import com.cymevel.cobol.compiler.ast.AstDataName;
import com.cymevel.cobol.compiler.ast.AstLazyDataItemReference;
import com.cymevel.cobol.compiler.ast.AstNode;
import com.cymevel.cobol.compiler.ast.AstOperand;
import com.cymevel.cobol.compiler.ast.AstSimpleDataItemReference;
import com.cymevel.cobol.compiler.ast.AstUnsignedInteger;
import com.cymevel.cobol.compiler.ast.common.AstAccessMode;
import com.cymevel.cobol.compiler.ast.common.AstAssign;
import com.cymevel.cobol.compiler.ast.common.AstDuplicates;
import com.cymevel.cobol.compiler.ast.common.AstFileReference;
import com.cymevel.cobol.compiler.ast.common.AstFileStatus;
import com.cymevel.cobol.compiler.ast.common.AstKey;
import com.cymevel.cobol.compiler.ast.common.AstKeyAlternate;
import com.cymevel.cobol.compiler.ast.common.AstLockMode;
import com.cymevel.cobol.compiler.ast.common.AstOptional;
import com.cymevel.cobol.compiler.ast.common.AstOrganization;
import com.cymevel.cobol.compiler.ast.common.AstPadding;
import com.cymevel.cobol.compiler.ast.common.AstRecordDelimiter;
import com.cymevel.cobol.compiler.ast.common.AstReserve;
import com.cymevel.cobol.compiler.ast.common.AstSharing;
import com.cymevel.cobol.compiler.ast.common.AstSplitKey;
import com.cymevel.cobol.compiler.ast.common.AstSuppress;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.scope.FileDeclaration;
import com.cymevel.cobol.compiler.scope.SplitKeyDeclaration;
import com.cymevel.cobol.compiler.types.DataItemReference;

import java.util.ArrayList;

public class AstSelectStatement extends AstNode {

	/**
	 * Taken from the file reference child during validate; the clause handlers and the second pass
	 * dereference it, so the file reference must precede the other clauses that write to it.
	 */
	private FileDeclaration file;

	public FileDeclaration getFile() {
		return file;
	}

	public AstSelectStatement(Collector collector, Token token) {
		super(collector, token);
	}

	/**
	 * The first access mode wins: a repeat of the same mode is accepted silently, and a
	 * conflicting one writes message 35 at that clause's token.
	 */
	private void setAccessMode(AstNode astNode, FileDeclaration.AccessMode accessMode) {
		if (file.getAccessMode() == null) {
			file.setAccessMode(accessMode);
		} else if (file.getAccessMode() != accessMode) {
			consoleWrite(35, astNode.getToken());
		}
	}

	/**
	 * Same rule as setAccessMode, with Undefined marking an unset organization; e.g. Relative
	 * followed by Indexed keeps Relative and writes message 35.
	 */
	private void setOrganization(AstNode astNode, FileDeclaration.Organization organization) {
		if (file.getOrganization() == FileDeclaration.Organization.Undefined) {
			file.setOrganization(organization);
		} else if (file.getOrganization() != organization) {
			consoleWrite(35, astNode.getToken());
		}
	}

	// Copies the SELECT clauses into the file declaration; token kinds are numeric codes.
	@Override
	public void validate() {
		// Set only by AstKey children; an Indexed file without one is reported after the loop.
		boolean keyFound = false;
		getCollector().getContext();
		// Organization implied by the key clauses; a later key clause overwrites an earlier one,
		// and only the last value is compared with the final organization.
		FileDeclaration.Organization keyOrganization = null;
		int alternateCount = 0;
		// Held here and applied when the file reference child is reached, so only an optional
		// clause before it has effect; otherwise setOptional receives null.
		FileDeclaration.Optional optional = null;
 		for (AstNode a : getChildren()) {
			if (a instanceof AstOptional) {
				Token t = a.getChild(0).getToken();
				switch (t.kind) {
					case 517:
						optional = FileDeclaration.Optional.Optional;
						break;
					case 491:
						optional = FileDeclaration.Optional.NotOptional;
						break;
					default:
						throw unexpectedTokenException(t);
				}
			} else if (a instanceof AstFileReference) {
 				file = ((AstFileReference) a).getFile();
 				// A file already marked as a duplicate SELECT aborts validation with an exception
 				// rather than a message.
 				if (file.getIsSelectDuplicate()) {
 					throw userNameNotUniqueException(a.getToken());
				}
 				file.setOptional(optional);
			} else if (a instanceof AstAssign) {
				// offset steps through the assign children: a first token of kind 245 or 323 sets
				// the dynamic or external flag and moves the device check to the next child.
				int offset = 0;
				AstNode h = a.getChild(offset);
				if (h.getToken() != null) {
					switch (h.getToken().kind) {
						case 245:
							file.getAssign().setDynamic(true);
							offset++;
							break;
						case 323:
							file.getAssign().setExternal(true);
							offset++;
							break;
						default:
							break;
					}
				}
				h = a.getChild(offset);
				// Any token-bearing child at that position sets a device, with unlisted kinds
				// mapping to Other; a child without a token leaves the device unset.
				if (h.getToken() != null) {
					switch (h.getToken().kind) {
						case 232:
						case 234:
						case 353:
							file.getAssign().setDevice(FileDeclaration.Device.Disk);
							offset++;
							break;
						case 236:
							file.getAssign().setDevice(FileDeclaration.Device.Display);
							offset++;
							break;
						case 427:
							file.getAssign().setDevice(FileDeclaration.Device.Keyboard);
							offset++;
							break;
						case 443:
						case 550:
						case 552:
						case 553:
							file.getAssign().setDevice(FileDeclaration.Device.Print);
							offset++;
							break;
						case 579:
							file.getAssign().setDevice(FileDeclaration.Device.Random);
							offset++;
							break;
						case 11:
							file.getAssign().setDevice(FileDeclaration.Device.Address);
							offset++;
							break;
						case 460:
						case 679:
						case 683:
						case 690:
							file.getAssign().setDevice(FileDeclaration.Device.Sort);
							offset++;
							break;
						case 594:
							file.getAssign().setDevice(FileDeclaration.Device.MultipleReel);
							offset++;
							break;
						case 773:
							file.getAssign().setDevice(FileDeclaration.Device.MultipleUnit);
							offset++;
							break;
						case 398:
						case 399:
						case 524:
							file.getAssign().setDevice(FileDeclaration.Device.IO);
							offset++;
							break;
						default:
							file.getAssign().setDevice(FileDeclaration.Device.Other);
							offset++;
							break;
					}
				}
			} else if (a instanceof AstReserve) {
				AstNode h = a.getChild(0);
				// Kind 485 means zero reserve areas; any other first child is cast to an unsigned
				// integer and its value is stored.
				if (h.getToken().kind == 485) {
					file.setReserveAreas(0);
				} else {
					file.setReserveAreas(((AstUnsignedInteger) h).getValue());
				}
			} else if (a instanceof AstKey) {
				keyFound = true;
				Token t = a.getToken();
				// Key token kinds 598 and 586 imply Relative and Indexed organization; any other
				// kind throws.
				switch (t.kind) {
					case 598:
						keyOrganization = FileDeclaration.Organization.Relative;
						break;
					case 586:
						keyOrganization = FileDeclaration.Organization.Indexed;
						break;
					default:
						throw unexpectedTokenException(t);
				}
			} else if (a instanceof AstKeyAlternate) {
				Token t = a.getToken();
				// An alternate key implies Indexed but does not set keyFound, so an Indexed file
				// with only alternate keys still gets the missing-key message.
				switch (t.kind) {
					case 29:
						keyOrganization = FileDeclaration.Organization.Indexed;
						break;
					default:
						throw unexpectedTokenException(t);
				}
			} else if (a instanceof AstOrganization) {
				Token t = a.getToken();
				// Each organization goes through setOrganization, so the first one wins and a
				// later conflicting one writes message 35.
				switch (t.kind) {
					case 586:
						setOrganization(a, FileDeclaration.Organization.RecordSequential);
						break;
					case 443:
						setOrganization(a, FileDeclaration.Organization.LineSequential);
						break;
					case 69:
						setOrganization(a, FileDeclaration.Organization.BinarySequential);
						break;
					case 598:
						setOrganization(a, FileDeclaration.Organization.Relative);
						break;
					case 385:
						setOrganization(a, FileDeclaration.Organization.Indexed);
						break;
					case 663:
						setOrganization(a, FileDeclaration.Organization.Sequential);
						break;
					default:
						throw unexpectedTokenException(t);
				}
			} else if (a instanceof AstAccessMode) {
				Token t = a.getToken();
				switch (t.kind) {
					case 579:
						setAccessMode(a, FileDeclaration.AccessMode.Random);
						break;
					case 663:
						setAccessMode(a, FileDeclaration.AccessMode.Sequential);
						break;
					case 245:
						setAccessMode(a, FileDeclaration.AccessMode.Dynamic);
						break;
					default:
						throw unexpectedTokenException(t);
				}
			} else if (a instanceof AstLockMode) {
				// The first child carries the lock mode; its own first child, if present, adds a
				// modifier: kinds 471 and 589 enable multiple-record locking, 634 enables
				// rollback, and 586 is accepted with no effect.
				AstNode h = a.getChild(0);
				Token t = h.getToken();
				switch (t.kind) {
					case 48:
						file.setLockMode(FileDeclaration.LockMode.Automatic);
						break;
					case 313:
						file.setLockMode(FileDeclaration.LockMode.Exclusive);
						break;
					case 457:
						file.setLockMode(FileDeclaration.LockMode.Manual);
						break;
					default:
						throw unexpectedTokenException(t);
				}
				if (h.getChildrenCount() > 0) {
					t = h.getChild(0).getToken();
					switch (t.kind) {
						case 471:
						case 589:
							file.setMultipleRecordLock(true);
							break;
						case 586:
							break;
						case 634:
							file.setWithRollback(true);
							break;
						default:
							throw unexpectedTokenException(t);
					}
				}
			} else if (a instanceof AstPadding) {
				file.setPaddingCharacter(((AstOperand) a.getChild(0)).getOperand());
			} else if (a instanceof AstRecordDelimiter) {
				AstNode h = a.getChild(0);
				// An operand child gives an explicit delimiter; otherwise the token must be kind
				// 699, which selects the standard delimiter, and any other kind throws.
				if (h instanceof AstOperand) {
					file.setRecordDelimiter(((AstOperand) h).getOperand());
				} else {
					if (h.getToken().kind != 699) {
						throw unexpectedTokenException(h.getToken());
					}
					file.setStandardRecordDelimiter(true);
				}
			} else if (a instanceof AstSharing) {
				Token t = a.getChild(0).getToken();
				switch (t.kind) {
					case 18:
						file.setSharingMode(FileDeclaration.SharingMode.WithAllOthers);
						break;
					case 485:
						file.setSharingMode(FileDeclaration.SharingMode.WithNoOther);
						break;
					default:
						throw unexpectedTokenException(t);
				}
			}
			// Runs after the branch above for both key kinds; a split key's name is normalized
			// through the scope and stored, and a false result from storeSplitKey writes message
			// 42 with the name.
			if (a instanceof AstKey || a instanceof AstKeyAlternate) {
				AstDataName astDataName = tryGetSplitKeyNameFromNode(a);
				if (astDataName != null) {
					if (!file.storeSplitKey(getScope().normalize(astDataName.getDataName()))) {
						consoleWrite(42,
								astDataName.getToken(),
								astDataName.getDataName());
					}
				}
			}
		}
		// Defaults after all clauses: no organization means Sequential and no access mode means
		// Sequential access, so the checks below always see defined values.
		if (file.getOrganization() == FileDeclaration.Organization.Undefined) {
			file.setOrganization(FileDeclaration.Organization.Sequential);
		}
		// Reported once at the SELECT token; e.g. a key clause implying Relative on an Indexed
		// file writes message 35.
		if (keyOrganization != null && file.getOrganization() != keyOrganization) {
			consoleWrite(35, getToken());
		}
		if (!keyFound && file.getOrganization() == FileDeclaration.Organization.Indexed) {
			consoleWrite(35, getToken());
		}
		if (file.getAccessMode() == null) {
			file.setAccessMode(FileDeclaration.AccessMode.Sequential);
		}
		// The combination now stored in the file declaration is checked as a whole; a false result
		// writes message 35.
		if (!file.checkOrganizationAccessKeyCombination()) {
			consoleWrite(35, getToken());
		}
	}

	/**
	 * Uses the file set by validate, so it must follow validate; each clause is handled in child
	 * order.
	 */
	public void validateAfterDataDivision() {
		ArrayList<IOperand> assignTargets;
		DataItemReference fileStatus;
		for (AstNode a : getChildren()) {
			if (a instanceof AstAssign) {
				// Every operand child of the assign clause becomes a target in order; the first
				// one also becomes the file name unless a name is already set.
				assignTargets = new ArrayList<>();
				for (AstNode h : a.getChildren()) {
					if (h instanceof AstOperand) {
						AstOperand x = (AstOperand) h;
						if (file.getFileName() == null) {
							file.setFileName(x.getOperand());
						}
						assignTargets.add(x.getOperand());
					}
				}
				file.getAssign().setTargets(assignTargets.toArray(new IOperand[assignTargets.size()]));
			} else if (a instanceof AstKey) {
				// AstKey children add the prime key and AstKeyAlternate children add further keys,
				// both built by getKeyFromNode.
				file.addPrimeKey(getKeyFromNode(a));
			} else if (a instanceof AstKeyAlternate) {
				file.addKey(getKeyFromNode(a));
			} else if (a instanceof AstFileStatus) {
				ArrayList<DataItemReference> fileStatuses = new ArrayList<>();
				for (AstNode h : a.getChildren()) {
					if (h instanceof AstLazyDataItemReference) {
						AstLazyDataItemReference r = (AstLazyDataItemReference) h;
						// A condition name writes message 74 and is dropped; a data item whose
						// static size is not 2, e.g. 3, also writes message 74 but is still added.
						if (r.isConditionName()) {
							consoleWrite(
									74,
									h.getChild(0).getToken(),
									r.getOperand());
						} else {
							fileStatus = (DataItemReference) r.getOperand();
							// A null operand is skipped without a message, so the array can hold
							// fewer entries than there are references.
							if (fileStatus != null) {
								if (fileStatus.getStaticSize() != 2) {
									consoleWrite(
											74,
											h.getChild(0).getToken(),
											fileStatus.getDataItem().getName());
								}
								fileStatuses.add(fileStatus);
							}
						}
					}
				}
				file.setFileStatuses(fileStatuses.toArray(new DataItemReference[fileStatuses.size()]));
			}
		}
	}

	/**
	 * Returns null when the node has no split key child; when it has one, a simple data item
	 * reference child must also be present.
	 */
	private AstDataName tryGetSplitKeyNameFromNode(AstNode node) {
		AstSplitKey astSplit = (AstSplitKey) node.getUniqueChild(AstSplitKey.class);
		if (astSplit != null) {
			AstSimpleDataItemReference simpleDataItemReference = node.findChild(AstSimpleDataItemReference.class);
			return simpleDataItemReference.getAstDataName();
		}
		return null;
	}

	/**
	 * Builds a split key from the named segments and registers a SplitKeyDeclaration in the scope
	 * under the SELECT token, or a plain key from the first child's data item reference; options
	 * are applied only when creation returns non-null.
	 */
	private FileDeclaration.Key getKeyFromNode(AstNode node) {
		FileDeclaration.Key key;
		AstSplitKey astSplit = (AstSplitKey) node.getUniqueChild(AstSplitKey.class);
		boolean isSplitKey = astSplit != null;
		if (isSplitKey) {
			AstSimpleDataItemReference simpleDataItemReference = node.findChild(AstSimpleDataItemReference.class);
			key = file.createSplitKey(simpleDataItemReference.getAstDataName().getDataName(), astSplit.getSegments());
			SplitKeyDeclaration sk = new SplitKeyDeclaration(getToken(), key);
			getScope().add(sk);
		} else {
			AstAbstractDataItemReference dataReference = (AstAbstractDataItemReference) node.getChild(0);
			key = file.createKey((DataItemReference) dataReference.getOperand());
		}
		if (key != null) {
			setKeyOptions(key, node);
		}
		return key;
	}

	/**
	 * Every child must carry a token, since its kind is read first: kind 535 sets a password from
	 * its operand, duplicates nodes set withDuplicates only for kind 244, and suppress picks
	 * Zeroes for 834 or 835, Spaces for 696, otherwise a literal from the operand child.
	 */
	private void setKeyOptions(FileDeclaration.Key key, AstNode node) {
		for (AstNode s : node.getChildren()) {
			if (s.getToken().kind == 535) {
				key.setPassword(((AstOperand) s.getChild(0)).getOperand());
			} else if (s instanceof AstDuplicates) {
				key.setWithDuplicates(s.getToken().kind == 244);
			} else if (s instanceof AstSuppress) {
				AstNode t = s.getChild(0);
				Token u = t.getToken();
				if (u.kind == 835 || u.kind == 834) {
					key.setSuppress(FileDeclaration.Suppress.Zeroes);
				} else {
					if (u.kind == 696) {
						key.setSuppress(FileDeclaration.Suppress.Spaces);
					} else {
						key.setSuppress(FileDeclaration.Suppress.Literal);
						key.setSuppressLiteral(((AstOperand) t).getOperand());
					}
				}
			}
		}
	}
}
