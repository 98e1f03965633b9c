/*
 * Contract for positions: lookup, save, update and delete by position, a save driven by customer
 * id and serial number, and a filtered list as TerminalPositionDto rows.
 */
package com.ai.bss.terminal.service;

import com.ai.bss.terminal.dto.TerminalPositionDto;
import com.ai.bss.terminal.model.TerminalPosition;

import java.util.List;

/**
 * Device positions.
 */
public interface TerminalPositionService {

	public void saveTerminalEventPosition(Long customerId, String terminalSN);

	public void deleteTerminalPosition(Long positionId);

	public TerminalPosition findByPositionId(Long positionId);

	public void updateByTerminalPosition(TerminalPosition terminalPosition);

	public void saveTerminalPositionByWeb(TerminalPosition terminalPosition);

	public List<TerminalPositionDto> queryPositionInfoList(TerminalPositionDto terminalPositionDto);

	public TerminalPosition saveTerminalPosition(TerminalPosition terminalPosition);
}
