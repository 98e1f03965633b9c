// Stand-in for the platform's terminal event module: the event store (MariaDB in place of Elasticsearch).
package com.ai.bss.terminal.event.repository;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

import com.ai.bss.terminal.event.model.TerminalEvent;

public interface TerminalEventRepository extends JpaRepository<TerminalEvent, Long>, JpaSpecificationExecutor<TerminalEvent> {

	TerminalEvent findFirstByResourceIdOrderByEventTimeDescEventIdDesc(Long resourceId);
}
