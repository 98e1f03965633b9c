/*
 * Manages stored device positions and links them to terminals through each terminal's position ID.
 * Positions are created from the latest terminal event, saved directly from the web form, updated,
 * or deleted. When a position is saved without a link yet, the service writes the new ID onto the
 * terminal; when one is deleted, every terminal pointing at it is cleared. Lookups return the
 * entity, return null for a null ID, or throw a BaseException carrying a TerminalConsts code. A
 * native SQL query joins terminals with their position, product spec and state display value into
 * TerminalPositionDto rows for listing.
 */
package com.ai.bss.terminal.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.bss.resource.spec.service.ResourceSpecService;
import com.ai.bss.terminal.constant.TerminalConsts;
import com.ai.bss.terminal.dto.TerminalPositionDto;
import com.ai.bss.terminal.event.model.EventPosition;
import com.ai.bss.terminal.event.model.TerminalEvent;
import com.ai.bss.terminal.event.service.TerminalEventService;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.model.TerminalPosition;
import com.ai.bss.terminal.repository.TerminalPositionRepository;
import com.ai.bss.terminal.service.TerminalPositionService;
import com.ai.bss.terminal.service.TerminalService;
import com.ai.bss.terminal.utils.EventPositionToTerminalPositionUtil;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
public class TerminalPositionServiceImpl implements TerminalPositionService {
    private static final Logger log = LoggerFactory.getLogger(TerminalPositionServiceImpl.class);

    @Autowired
    TerminalPositionRepository terminalPositionRepository;

    @Autowired
    TerminalEventService terminalEventService;

    @Autowired
    TerminalService terminalService;

    @Autowired
    ResourceSpecService resourceSpecService;

    @Autowired
    EntityManager entityManager;

    /**
     * Builds a position from the event position of the device's latest terminal event and stores
     * it inside one transaction. An unknown serial number leaves the terminal null, so the event
     * lookup is skipped and the call fails with the missing-event code. The event must carry a
     * position with both latitude and longitude. BaseException is thrown undeclared in the product
     * service, so it is unchecked, and Spring's default rules roll back on it.
     */
    @Override
    @Transactional
    public void saveTerminalEventPosition(Long customerId, String terminalSN) throws BaseException {
        TerminalPosition terminalPosition = new TerminalPosition();
        Terminal terminal = terminalService.findByTerminalSN(terminalSN);
        //设备最新的终端事件
        TerminalEvent terminalEvent = terminal == null ? null : terminalEventService.findLatestTerminalEvent(terminal.getResourceId());
        EventPosition eventPosition = new EventPosition();

        if (terminalEvent == null) {
            throw new BaseException(TerminalConsts.TERMINAL_EVENT_NULL);
        }
        if (terminalEvent.getEventPosition() == null) {
            throw new BaseException(TerminalConsts.EVENT_POSTION_NULL);
        }
        //从终端事件中获取事件点位
        eventPosition = terminalEvent.getEventPosition();
        // Either coordinate missing counts as an invalid position, so nothing is copied or saved.
        if (eventPosition.getLatitude() == null || eventPosition.getLongitude() == null) {
            throw new BaseException(TerminalConsts.TERMINAL_POSITION_ERROR);
        }
        //事件点位copy到设备点位
        terminalPosition = EventPositionToTerminalPositionUtil.EventPositionToTerminalPosition(terminalPosition, eventPosition);

        try {
            // Reloads the terminal by serial number so that a lookup failure here is reported with
            // its own error code.
            terminal = terminalService.findByTerminalSN(terminalSN);
        } catch (Exception e) {
            throw new BaseException(TerminalConsts.FIND_TERMINAL_FAILED);
        }
        // If the terminal already has a position ID, only the position row is saved. Otherwise the
        // position built above is saved and the terminal takes its position ID.
        if (!StringUtils.isEmpty(terminal.getPositionId())) {
            // The position row is saved but the terminal is not touched, so its position ID stays
            // as it was.
            try {
                terminalPosition = terminalPositionRepository.save(terminalPosition);
            } catch (Exception e) {
                throw new BaseException(TerminalConsts.SAVE_TERMINAL_POSITION_FAILED);
            }
        } else {
            //将positionId给terminal
            terminalPosition = terminalPositionRepository.save(terminalPosition);
            terminal.setPositionId(terminalPosition.getPositionId());
            terminalService.saveTerminal(terminal);
        }
    }

    /**
     * Deletes the position first, then clears the position ID on every terminal that still refers
     * to it. Both steps run in one transaction, and each failure is rethrown as its own
     * BaseException code.
     */
    @Override
    @Transactional
    public void deleteTerminalPosition(Long positionId) throws BaseException {
        // For a Long, isEmpty is true only for null, so a zero ID passes this check.
        if (StringUtils.isEmpty(positionId)) {
            throw new BaseException(TerminalConsts.TERMINAL_POSITIONID_NULL);
        }
        //先删除设备点位
        try {
            terminalPositionRepository.delete(positionId);
        } catch (Exception e) {
            throw new BaseException(TerminalConsts.DELETE_TERMINAL_POSITION_FAILED);
        }

        //更改设备表的点位ID
        List<Terminal> terminalList = new ArrayList<>();
        //根据点位ID查询得到一个设备的列表
        try {
            // The lookup runs after the delete, so it finds the terminals still holding the
            // now-removed ID.
            terminalList = terminalService.findByPositionId(positionId);
        } catch (Exception e) {
            throw new BaseException(TerminalConsts.FIND_TERMINAL_FAILED);
        }
        //如果列表为空就不必将列表中的点位ID置为null
        if (terminalList.size() != 0) {
            // Each terminal is saved separately. If one save fails, the loop stops and throws, and
            // the transaction rolls back.
            for (Terminal terminal : terminalList) {
                terminal.setPositionId(null);
                try {
                    //将所有设备中的点位ID置为null
                    terminalService.saveTerminal(terminal);
                } catch (Exception e) {
                    throw new BaseException(TerminalConsts.SAVE_TERMINAL_POSITION_FAILED);
                }
            }
        }
    }

    /**
     * Returns null for a null ID instead of throwing. For a given ID it throws when the repository
     * fails or finds no row, so a non-null call never returns null.
     */
    @Override
    public TerminalPosition findByPositionId(Long positionId) throws BaseException {
        TerminalPosition terminalPosition = new TerminalPosition();
        if (StringUtils.isEmpty(positionId)) {
            return null;
        }
        try {
            terminalPosition = terminalPositionRepository.findByPositionId(positionId);
        } catch (Exception e) {
            throw new BaseException(TerminalConsts.FIND_TERMINAL_POSITION_FAILED);
        }
        // Here isEmpty is only a null check on the entity.
        if (!StringUtils.isEmpty(terminalPosition)) {
            return terminalPosition;
        } else {
            throw new BaseException(TerminalConsts.FIND_TERMINAL_POSITION_NULL);
        }
    }

    /**
     * Checks that the position exists before overwriting it. findByPositionId already throws when
     * the row is missing, so existingPosition can be null only when the incoming position ID is
     * null, and that case ends in the not-found error.
     */
    @Override
    public void updateByTerminalPosition(TerminalPosition terminalPosition) throws BaseException {
        TerminalPosition existingPosition = new TerminalPosition();
        if (StringUtils.isEmpty(terminalPosition)) {
            throw new BaseException(TerminalConsts.WEB_TERMINAL_POSITION_NULL);
        }
        //先看数据库中是否还存有词条数据
        existingPosition = this.findByPositionId(terminalPosition.getPositionId());
        if (StringUtils.isEmpty(existingPosition)) {
            throw new BaseException(TerminalConsts.FIND_TERMINAL_POSITION_NULL);
        } else {
            try {
                // saveAndFlush writes the change to the database at once.
                terminalPositionRepository.saveAndFlush(terminalPosition);
            } catch (Exception e) {
                throw new BaseException(TerminalConsts.UPDATE_TERMINAL_POSITION_FAILED);
            }
        }
    }

    /**
     * 设备手动保存点位
     */
    @Override
    public void saveTerminalPositionByWeb(TerminalPosition terminalPosition) throws BaseException {
        // Saves a position entered by hand, then points the matching terminal at it if one exists
        // for the position's resource ID. A missing terminal is not an error.
        if (StringUtils.isEmpty(terminalPosition)) {
            throw new BaseException(TerminalConsts.WEB_TERMINAL_POSITION_NULL);
        }
        // The resource ID is read from the incoming object before the variable is replaced by the
        // saved entity.
        Long resourceId = terminalPosition.getResourceId();
        try {
            terminalPosition = terminalPositionRepository.save(terminalPosition);
        } catch (Exception e) {
            throw new BaseException(TerminalConsts.SAVE_TERMINAL_POSITION_FAILED);
        }
        // The terminal is fetched after the save, so the new position ID is available to copy onto
        // it.
        Terminal terminal = terminalService.findTerminalSimpleByResoureId(resourceId);
        if (!StringUtils.isEmpty(terminal)) {
            terminal.setPositionId(terminalPosition.getPositionId());
            try {
                terminalService.saveTerminal(terminal);
            } catch (Exception e) {
                throw new BaseException(TerminalConsts.SAVE_TERMINAL_FAILED);
            }
        }
    }

    @Override
    public List<TerminalPositionDto> queryPositionInfoList(TerminalPositionDto terminalPositionDto) throws BaseException {
        return getTerminalPositionList(terminalPositionDto);
    }

    /**
     * Lists terminals with their position, product icon and state label. A position is optional
     * because of the left joins, so latitude and longitude may be null. An empty result is
     * returned as null, not as an empty list.
     */
    private List<TerminalPositionDto> getTerminalPositionList(TerminalPositionDto terminalPositionDto) {
        StringBuilder sqlValue = new StringBuilder("select t.RESOURCE_ID resourceId ,t.SPEC_ID resourceSpecId,p.LATITUDE latitude,p.LONGITUDE longitude,t.resource_name resourceName,r.icon_url productIconUrl,t.RES_STATE resourceState, rv.DISPLAY_VALUE resourceStateDisplay ");
        StringBuilder sqlFrom = new StringBuilder(" from res_terminal t left join res_position p on t.POSITION_ID = p.POSITION_ID left join res_resource_spec r on t.SPEC_ID = r.SPEC_ID left join cb_spec s on r.spec_id = s.spec_id left join rb_cha_spec_val rv on t.RES_STATE = rv.CHA_SPEC_VAL_ID   ");
        // Starting with 1=1 lets each filter be appended as "and ...". For example, a DTO with
        // resourceId 5 and a state but no spec gives "where 1=1 and t.RESOURCE_ID = :resourceId
        // and t.RES_STATE = :resourceState".
        StringBuilder sqlParam = new StringBuilder(" where 1=1  ");
        if (terminalPositionDto != null) {
            if (!StringUtils.isEmpty(terminalPositionDto.getResourceId())) {
                sqlParam.append(" and  t.RESOURCE_ID = :resourceId");
            }
            if (!StringUtils.isEmpty(terminalPositionDto.getResourceSpecId())) {
                sqlParam.append(" and  t.spec_id = :resourceSpecId");
            }
            if (!StringUtils.isEmpty(terminalPositionDto.getResourceState())) {
                sqlParam.append(" and t.RES_STATE  = :resourceState");
            }
        }
        String sqlStr = sqlValue.append(sqlFrom).append(sqlParam).toString();
        Query query = entityManager.createNativeQuery(sqlStr);
        // Parameters are bound under the same conditions that added their placeholders, so every
        // named parameter in the SQL gets a value and no extra one is set.
        if (terminalPositionDto != null && !StringUtils.isEmpty(terminalPositionDto.getResourceId())) {
            query.setParameter("resourceId", terminalPositionDto.getResourceId());
        }
        if (terminalPositionDto != null && !StringUtils.isEmpty(terminalPositionDto.getResourceSpecId())) {
            query.setParameter("resourceSpecId", terminalPositionDto.getResourceSpecId());
        }
        if (terminalPositionDto != null && !StringUtils.isEmpty(terminalPositionDto.getResourceState())) {
            query.setParameter("resourceState", terminalPositionDto.getResourceState());
        }
        // Declares the type of each column alias and maps every row onto a TerminalPositionDto
        // through the setter that matches the alias. The IDs come back as Long, and latitude,
        // longitude and state come back as String.
        query.unwrap(SQLQuery.class)
                .addScalar("resourceId", org.hibernate.type.StandardBasicTypes.LONG)
                .addScalar("resourceSpecId", org.hibernate.type.StandardBasicTypes.LONG)
                .addScalar("latitude", org.hibernate.type.StandardBasicTypes.STRING)
                .addScalar("longitude", org.hibernate.type.StandardBasicTypes.STRING)
                .addScalar("resourceName", org.hibernate.type.StandardBasicTypes.STRING)
                .addScalar("productIconUrl", org.hibernate.type.StandardBasicTypes.STRING)
                .addScalar("resourceState",StandardBasicTypes.STRING)
                .addScalar("resourceStateDisplay",org.hibernate.type.StandardBasicTypes.STRING)
                .setResultTransformer(Transformers.aliasToBean(TerminalPositionDto.class));
        List<TerminalPositionDto> list = query.getResultList();
        if (list == null || list.size() == 0) {
            return null;
        }
        return list;
    }

    /**
     * Saves the position as given and returns the stored entity, without linking it to any
     * terminal.
     */
    @Override
    public TerminalPosition saveTerminalPosition(TerminalPosition terminalPosition) throws BaseException {
        if (StringUtils.isEmpty(terminalPosition))
            throw new BaseException(TerminalConsts.WEB_TERMINAL_POSITION_NULL);
        return terminalPositionRepository.save(terminalPosition);
    }
}
