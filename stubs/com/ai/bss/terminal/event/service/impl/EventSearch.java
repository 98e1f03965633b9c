// Stand-in for the platform's terminal event module: the search conditions and result shape shared by the event and data point stores.
package com.ai.bss.terminal.event.service.impl;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.lang.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.util.CollectionUtils;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Equality and "in" conditions on the set values, and an eventTime range. */
class EventSearch<T> implements Specification<T> {

	private final Map<String, Object> equal = new HashMap<>();

	private final Map<String, Collection<?>> in = new HashMap<>();

	private Timestamp from;

	private Timestamp to;

	EventSearch<T> equal(String property, Object value) {
		if (value != null) {
			equal.put(property, value);
		}
		return this;
	}

	EventSearch<T> in(String property, Collection<?> values) {
		if (!CollectionUtils.isEmpty(values)) {
			in.put(property, values);
		}
		return this;
	}

	EventSearch<T> between(String startTime, String endTime) {
		from = time(startTime);
		to = time(endTime);
		return this;
	}

	@Override
	public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
		List<Predicate> where = new ArrayList<>();
		equal.forEach((property, value) -> where.add(cb.equal(root.get(property), value)));
		in.forEach((property, values) -> where.add(root.get(property).in(values)));
		if (from != null) {
			where.add(cb.greaterThanOrEqualTo(root.<Timestamp>get("eventTime"), from));
		}
		if (to != null) {
			where.add(cb.lessThanOrEqualTo(root.<Timestamp>get("eventTime"), to));
		}
		return cb.and(where.toArray(new Predicate[0]));
	}

	/** "yyyy-MM-dd HH:mm:ss", optionally with fractional seconds as Timestamp.toString() writes them. */
	private static Timestamp time(String text) {
		if (StringUtils.isEmpty(text)) {
			return null;
		}
		try {
			return Timestamp.valueOf(text);
		} catch (IllegalArgumentException e) {
			throw new BaseException("10012", "时间格式应为 yyyy-MM-dd HH:mm:ss：" + text);
		}
	}

	/** The search store's answer: {"result": [...], "totalResultNumber": n}. */
	static JSONObject result(Page<?> found, PageInfo page) {
		page.setTotalNumber(found.getTotalElements());
		JSONObject json = new JSONObject();
		json.put("result", JSON.toJSON(found.getContent()));
		json.put("totalResultNumber", found.getTotalElements());
		return json;
	}

	/** The newest records of each resource (one when latestRecordNumber is not set), resource by resource. */
	JSONArray latestOfEach(JpaSpecificationExecutor<T> repository, List<Long> resourceIds, Integer latestRecordNumber, Sort newestFirst) {
		JSONArray latest = new JSONArray();
		PageRequest first = new PageRequest(0, latestRecordNumber == null ? 1 : latestRecordNumber, newestFirst);
		for (Long resourceId : resourceIds) {
			latest.addAll((JSONArray) JSON.toJSON(repository.findAll(equal("resourceId", resourceId), first).getContent()));
		}
		return latest;
	}
}
