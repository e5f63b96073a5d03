package lorritro.hearing.core.entity;

import java.util.List;

/**
 * 列表返回
 */
public class ListResponse<T> extends MultiResponse<List<T>> {
}
