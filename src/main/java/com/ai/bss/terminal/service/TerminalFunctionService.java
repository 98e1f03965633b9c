/*
 * Declares storage of Function records for a terminal: save one, list or delete them by resource
 * id, or delete one by its string id.
 */
package com.ai.bss.terminal.service;

import com.ai.bss.terminal.model.Function;

import java.util.List;

public interface TerminalFunctionService {
    void saveFunction(Function function);


    List<Function> findByResourceId(Long resourceId);

    void deleteFunction(String functionId);

    void deleteFunctionByResourceId(Long resourceId);

}
