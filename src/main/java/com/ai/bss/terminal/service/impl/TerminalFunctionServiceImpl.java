/*
 * Maintains function records attached to terminal resources through FunctionRepository. Saving
 * requires a resource id and a function spec id. Deletion never removes rows: it sets their data
 * status to TerminalConsts.DATA_STATUS_INVALID, either for a comma-separated list of function ids
 * or for every function of one resource.
 */
package com.ai.bss.terminal.service.impl;

import com.ai.abc.core.annotations.EnableReplicating;
import com.ai.abc.exception.BaseException;
import com.ai.bss.terminal.constant.TerminalConsts;
import com.ai.bss.terminal.model.Function;
import com.ai.bss.terminal.repository.FunctionRepository;
import com.ai.bss.terminal.service.TerminalFunctionService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
public class TerminalFunctionServiceImpl implements TerminalFunctionService {

    @Autowired
    FunctionRepository functionRepository;

    @Transactional
    @Override
    public void saveFunction(Function function) {
        // A null function, or a blank resource id or function spec id, is refused with code 10013
        // before saving.
        if (function == null || StringUtils.isEmpty(function.getResourceId()) || StringUtils.isEmpty(function.getFunctionSpecId())) {
            throw new BaseException("10013", "参数为空！");
        }
        functionRepository.save(function);
        return;
    }

    @Override
    @Transactional
    public void deleteFunction(String functionIds) {
        if (StringUtils.isEmpty(functionIds)) {
            throw new BaseException("10013", "参数为空！");
        }

        // Ids are comma-separated and empty segments are skipped, so "3,,7" marks functions 3 and
        // 7. A non-numeric segment makes Long.valueOf throw, and under @Transactional that rolls
        // back the earlier updates.
        String[] idArr = functionIds.split(",");
        for (int i = 0; i < idArr.length; i++) {
            if (!StringUtils.isEmpty(idArr[i])) {
                Function function = functionRepository.findOne(Long.valueOf(idArr[i]));
                // Ids with no stored function are ignored without error.
                if (function != null && function.getFunctionId() != null) {
                    function.setDataStatus(TerminalConsts.DATA_STATUS_INVALID);
                    functionRepository.save(function);
                }
            }
        }
    }


    @Override
    public void deleteFunctionByResourceId(Long resourceId) {
        // All functions of the resource are marked invalid in memory and then saved together in
        // one repository call.
        List<Function> fList = functionRepository.findByResourceId(resourceId);
        for (Function function : fList) {
            function.setDataStatus(TerminalConsts.DATA_STATUS_INVALID);
        }
        functionRepository.save(fList);
    }

    @EnableReplicating
    @Override
    public List<Function> findByResourceId(Long resourceId) {
        // Spring's StringUtils.isEmpty(Object) is true for null, so this rejects a missing
        // resource id.
        if (StringUtils.isEmpty(resourceId)) {
            throw new BaseException("10013", "参数为空！");
        }

        return functionRepository.findByResourceId(resourceId);

    }

}
