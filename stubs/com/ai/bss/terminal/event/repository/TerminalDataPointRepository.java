// Stand-in for the platform's terminal event module: the data point store (MariaDB in place of Elasticsearch).
package com.ai.bss.terminal.event.repository;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

import com.ai.bss.terminal.event.model.TerminalDataPoint;

public interface TerminalDataPointRepository extends JpaRepository<TerminalDataPoint, String>, JpaSpecificationExecutor<TerminalDataPoint> {
}
